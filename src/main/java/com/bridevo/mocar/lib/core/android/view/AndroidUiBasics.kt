/*
 * Small view helpers: vendor light status bar setup, density conversions from displayMetrics,
 * screen and system bar sizes read from Android's own resources, and a delayed dialog fade-in. The
 * bar sizes and the navigation bar flag are lazy, so they are read once and then reused.
 */
package com.bridevo.mocar.lib.core.android.view

import android.animation.ValueAnimator
import android.app.Activity
import android.app.Dialog
import android.os.Build
import android.view.MenuItem
import android.view.animation.DecelerateInterpolator
import com.bridevo.mocar.lib.core.android.displayMetrics
import com.bridevo.mocar.lib.core.android.res
import flyn.Eyes

val lightStatusBarSupported : Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M

private val brandSmall = Build.BRAND.toLowerCase()
/**
 * These start true so each vendor call is tried, and once a call returns false, later calls for
 * that vendor are skipped.
 */
private var isMiUi = true
private var isFlyme = true

fun Activity.checkLightStatusBarSupportCompat() {
    if (brandSmall.contains("xiaomi") && isMiUi) {
        isMiUi = Eyes.MIUISetStatusBarLightMode(this, true)
    } else if (brandSmall.contains("meizu") && isFlyme) {
        isFlyme = Eyes.FlymeSetStatusBarLightMode(this, true)
    }
}

fun getDisplayDensity() : Float = displayMetrics.density

val displayDensity: Float
    @JvmName("displayDensity") get() = getDisplayDensity()

val Int.dpFloat
    get() = getDisplayDensity() * this + 0.5f

val Float.dpFloat
    get() = getDisplayDensity() * this + 0.5f

/**
 * Adding 0.5f before truncating rounds to the nearest pixel: at density 2.75, 10.dp is 27.5 + 0.5
 * = 28.
 */
val Int.dp
    get() = (getDisplayDensity() * this + 0.5f).toInt()

val Float.dp
    get() = (getDisplayDensity() * this + 0.5f).toInt()

val Int.sp
    get() = (displayMetrics.scaledDensity * this + 0.5f)

val Float.sp
    get() = (displayMetrics.scaledDensity * this + 0.5f)

val screenHeight
    get() = displayMetrics.heightPixels

val screenWidth
    get() = displayMetrics.widthPixels

fun MenuItem.alwaysShowAsAction() = apply {
    setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
}

/**
 * Fades in an already showing dialog after a short delay, optionally animating its dim amount.
 */
fun animateDialogDelayedShown(p: Dialog, animateDim: Boolean, finalDimOverride: Float? = null) {
    if (!p.isShowing) {
        return
    }

    val animator = ValueAnimator.ofFloat(0f, 1f)

    val lp = p.window.attributes
    // Alpha is zeroed before the animator starts so the dialog stays invisible through the start
    // delay. finalDim is read before dimAmount is cleared.
    lp.alpha = 0f
    val finalDim = finalDimOverride ?: lp.dimAmount

    if (animateDim) {
        lp.dimAmount = 0f
    }
    p.window.attributes = lp

    animator.addUpdateListener {
        try {
            val llp = p.window.attributes
            llp.alpha = it.animatedFraction

            if (animateDim) {
                // Dim is set straight to its final value on every frame, while alpha follows the
                // animated fraction.
                llp.dimAmount = finalDim
            }

            p.window.attributes = llp
        } catch (e : Exception) {
            animator.cancel()
        }
    }

    // Fading begins 400 ms after start() and runs for 150 ms.
    animator.startDelay = 400
    animator.duration = 150
    animator.interpolator = DecelerateInterpolator(1.5f)
    animator.start()
}

/**
 * @return Whether or not the device shows an on-screen navigation bar.
 */
val hasNavigationBar: Boolean by lazy {
    // getIdentifier returns 0 when the resource does not exist, so the result falls back to false.
    val id = res.getIdentifier("config_showNavigationBar", "bool", "android")
    id > 0 && res.getBoolean(id)
}

val navigationBarHeight: Int by lazy {
    val resourceId = res.getIdentifier("navigation_bar_height", "dimen", "android")
    var result = 0

    if (resourceId > 0) {
        result = res.getDimensionPixelSize(resourceId)
    }

    result
}

val statusBarHeight: Int by lazy {
    val resourceId = res.getIdentifier("status_bar_height", "dimen", "android")
    if (resourceId > 0) {
        res.getDimensionPixelSize(resourceId)
    } else {
        (25 * getDisplayDensity() + 0.5f).toInt()
    }
}
