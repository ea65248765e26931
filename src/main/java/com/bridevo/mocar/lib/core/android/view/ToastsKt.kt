/*
 * Shows Android toasts from string-resource ids or strings, posting each call through
 * runOnUiThread. The id overloads resolve text with res::getString and hand it to the string
 * overload, which builds the Toast on androidApp, passes it to ToastUtils.hook and positions it.
 */
@file:JvmName("ToastsKt")

package com.bridevo.mocar.lib.core.android.view

import android.support.annotation.StringRes
import android.view.Gravity
import android.widget.Toast
import com.bridevo.mocar.lib.core.android.res
import com.bridevo.mocar.lib.core.android.app.androidApp
import com.bridevo.mocar.lib.core.android.os.runOnUiThread

/**
 * 在UI线程弹出Toast
 * @param str res id
 */
fun toast(@StringRes str: Int) = runOnUiThread { toast(str, false) }

fun toast(str: String?) = runOnUiThread { toast(str, false) }

/**
 * The JVM name avoids a clash, since this extension also compiles to a static toast(String) beside
 * toast(String?).
 */
@JvmName("toastString")
fun String.toast() = toast(this)

fun toast(@StringRes str: Int, long: Boolean) = runOnUiThread { toast(str.run(res::getString), long) }

fun toast(@StringRes str: Int, gravity: Int) = runOnUiThread { toast(str.run(res::getString), false, gravity) }
/**
 * Shows a non-blank string, offset 80dp from the gravity edge.
 */
fun toast(
    str: String?,
    long: Boolean,
    gravity: Int = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL) = runOnUiThread {
    // A null str also fails this check, so nothing is shown.
    if (str?.isBlank() == false) {
        Toast.makeText(androidApp, str, if (long) Toast.LENGTH_LONG else Toast.LENGTH_SHORT).apply {
            ToastUtils.hook(this)
            // Rounds to the nearest pixel, e.g. density 1.33 gives 106.4 + 0.5 = 106.9, truncated
            // to 106.
            setGravity(gravity, 0, (80 * displayDensity + 0.5f).toInt())
        }.show()
    }
}
