/*
 * Checks whether a package is installed by scanning the whole installed-package list from
 * androidApp's package manager.
 */
package com.bridevo.mocar.lib.core.android.app

fun isPackageInstalled(packageName: String): Boolean {
    val pm = androidApp.packageManager
    val packages = pm.getInstalledPackages(0)

    packages?.forEach {
        if (it.packageName == packageName) return true
    }

    return false
}
