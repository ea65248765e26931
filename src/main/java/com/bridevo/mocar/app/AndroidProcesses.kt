/*
 * Finds this process's name by matching its pid among the running app processes, so isMainProcess
 * can compare it with the package name.
 */
package com.bridevo.mocar.app

import com.bridevo.mocar.lib.core.android.app.androidApp

val currentProcessName by lazy {
    val pid = android.os.Process.myPid()
    var res: String? = null
    androidApp.activityManager.runningAppProcesses.forEach {
        if (it.pid == pid) {
            res = it.processName
        }
    }
    res
}

fun isMainProcess(): Boolean {
    return androidApp.packageName == currentProcessName
}
