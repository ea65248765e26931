package com.bridevo.mocar.lib.core.android.view

import android.os.Build
import android.os.Handler
import android.os.Message
import android.view.WindowManager
import android.widget.Toast

object ToastUtils {
    /**
     * On Android 7.1 a toast whose window token has already expired (its activity went away while
     * it was queued) throws BadTokenException from the toast's own handler and crashes the app. The
     * handler is wrapped so that one error is dropped. Other versions are left untouched.
     */
    fun hook(toast: Toast) {
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.N_MR1) {
            return
        }
        try {
            val tnField = Toast::class.java.getDeclaredField("mTN").apply { isAccessible = true }
            val tn = tnField.get(toast) ?: return
            val handlerField = tn.javaClass.getDeclaredField("mHandler").apply { isAccessible = true }
            val handler = handlerField.get(tn) as? Handler ?: return
            if (handler !is SafeHandler) {
                handlerField.set(tn, SafeHandler(handler))
            }
        } catch (e: Exception) {
            // A ROM with other internals keeps the toast as it is.
        }
    }

    private class SafeHandler(private val base: Handler) : Handler(base.looper) {
        override fun dispatchMessage(msg: Message) {
            try {
                super.dispatchMessage(msg)
            } catch (e: WindowManager.BadTokenException) {
                // The toast cannot be shown any more; dropping it is all that is left.
            }
        }

        override fun handleMessage(msg: Message) {
            base.handleMessage(msg)
        }
    }
}
