/*
 * Helpers for main-thread work built on one shared Handler bound to the main Looper. The run
 * variants execute inline when already on the main thread and post otherwise, the post variants
 * always queue, and a polling helper waits on a condition with a deadline.
 */
package com.bridevo.mocar.lib.core.android.os

import android.os.Handler
import android.os.Looper
import com.bridevo.mocar.lib.core.android.app.androidApp

val __mainThreadHandler = Handler(Looper.getMainLooper())
val isUiThread: Boolean get() = Looper.getMainLooper() == Looper.myLooper()

fun assertUiThread() {
    val exc = IllegalStateException("Should be on main thread")
    if (Looper.getMainLooper() != Looper.myLooper()) {
        androidApp.printError(exc)
    }
}

/**
 * Runs [action] with false once [filter] holds, checking every [interval] ms;
 * once [forceDoTime] ms have passed, runs [action] with true instead.
 */
fun repeatedCheckOnUiThread(filter: () -> Boolean,
                            action: (Boolean) -> Unit,
                            interval: Long,
                            forceDoTime: Long): Unit {
    // The first check runs synchronously on the caller's thread, and polling starts only if it
    // fails. Example: interval 100 and forceDoTime 350 check at 100, 200 and 300 ms, then force at
    // 400 ms.
    if (!filter()) {
        postOnUiThread(object : Runnable {
            // Countdown for this one call, reduced by interval before each check.
            var remaining: Long = forceDoTime
            override fun run() {
                remaining -= interval
                if (remaining > 0) {
                    if (filter()) {
                        action(false)
                    } else {
                        postOnUiThread(this, interval)
                    }
                } else {
                    action(true)
                }
            }
        }, interval)
    } else {
        action(false)
    }
}

fun runOnUiThread(r: () -> Unit): Unit {
    // Running inline keeps order with the caller's own code; off the main thread the call returns
    // before r runs.
    if (Looper.getMainLooper() == Looper.myLooper()) {
        r()
    } else {
        __mainThreadHandler.post { r() }
    }
}

fun runOnUiThread(r: Runnable): Unit {
    if (Looper.getMainLooper() == Looper.myLooper()) {
        r.run()
    } else {
        __mainThreadHandler.post(r)
    }
}

fun postOnUiThread(r: () -> Unit) = __mainThreadHandler.postDelayed({ r() }, 0)
fun postOnUiThread(r: Runnable, delay: Long) = __mainThreadHandler.postDelayed(r, delay)
fun postOnUiThread(r: Runnable) = postOnUiThread(r, 0)
fun postOnUiThread(r: () -> Unit, delay: Long) = __mainThreadHandler.postDelayed({ r() }, delay)
fun removeUiThreadCallbacks(r: Runnable) = __mainThreadHandler.removeCallbacks(r)
