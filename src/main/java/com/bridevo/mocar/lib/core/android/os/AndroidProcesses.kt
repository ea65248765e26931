/*
 * Looks up the current process's name by its pid and tests whether it is the app's main process.
 */
package com.bridevo.mocar.lib.core.android.os

import android.os.Process
import com.bridevo.mocar.lib.core.android.app.androidApp

val currentProcessName by lazy {
    val pid = Process.myPid()
    var processName: String? = null
    // Computed once per process; stays null if no running entry matches the pid.
    for (processInfo in androidApp.activityManager.runningAppProcesses) {
        if (processInfo.pid == pid) {
            processName = processInfo.processName
        }
    }
    processName
}
val isMainProcess: Boolean get() = androidApp.packageName == currentProcessName
