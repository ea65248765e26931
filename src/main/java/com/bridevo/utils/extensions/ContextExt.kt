/*
 * Context helpers for runtime permission checks, opening location settings, querying the active
 * network and showing the soft keyboard. The permission helpers all delegate to hasPermissions,
 * which needs every listed permission granted. Opening settings tries the location screen and then
 * the general settings screen. The keyboard helper waits briefly off the calling thread and then
 * posts back to the view, so it returns before the keyboard appears.
 */
package com.bridevo.utils.extensions

import android.Manifest.permission
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.provider.Settings
import android.support.v4.content.PermissionChecker
import android.view.View
import android.view.inputmethod.InputMethodManager

import io.reactivex.Observable

import java.util.concurrent.TimeUnit

fun Context.hasCameraPermission(): Boolean {
    return hasPermissions(permission.CAMERA)
}

fun Context.hasReadPhoneStatePermission(): Boolean {
    return hasPermissions(permission.READ_PHONE_STATE)
}

/**
 * Both coarse and fine location must be granted; coarse alone returns false.
 */
fun Context.hasLocationPermission(): Boolean {
    return hasPermissions(
            permission.ACCESS_COARSE_LOCATION, permission.ACCESS_FINE_LOCATION)
}

fun Context.hasStorageAndPhoneStatePermission(): Boolean {
    return hasPermissions(permission.WRITE_EXTERNAL_STORAGE, permission.READ_PHONE_STATE)
}

/**
 * Returns false at the first permission not granted and true only if all pass; an empty argument
 * list returns true.
 */
fun Context.hasPermissions(vararg permissions: String): Boolean {
    permissions.forEach {
        if (PermissionChecker.checkSelfPermission(this, it) != PackageManager.PERMISSION_GRANTED) {
            return false
        }
    }
    return true
}

fun Context.hasNetWorkPermission() = hasPermissions(permission.ACCESS_NETWORK_STATE)


fun Context.startGpsSettingsActivity() {
    val intent = Intent()
    intent.action = Settings.ACTION_LOCATION_SOURCE_SETTINGS
    // Needed because this Context may not be an Activity, and starting an activity from a
    // non-Activity context requires a new task.
    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
    try {
        startActivity(intent)
    } catch (e: ActivityNotFoundException) {
        // fall back to the general settings screen
        intent.action = Settings.ACTION_SETTINGS
        try {
            // The same intent is reused with only its action changed, so the new-task flag still
            // applies.
            startActivity(intent)
        } catch (e1: Exception) {
            e1.printStackTrace()
        }
    }
}

fun Context.getActiveNetworkInfo(): NetworkInfo? {
    var networkInfo: NetworkInfo? = null
    // The safe cast yields null when the service is unavailable, and the function then returns
    // null instead of throwing.
    val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
    if (connectivityManager != null) {
        networkInfo = connectivityManager.activeNetworkInfo
    }
    return networkInfo
}

fun Context.isNetworkConnected(): Boolean {
    val networkInfo = getActiveNetworkInfo()
    // This checks isAvailable rather than isConnected, so a network that is available but not yet
    // connected counts as connected here.
    return networkInfo != null && networkInfo.isAvailable
}

fun Context.showSoftKeyboard(view: View) {
    // The keyboard is shown only if the view accepted focus.
    if (view.requestFocus()) {
        // RxJava's delay emits on its computation scheduler, so view.post moves the keyboard call
        // back onto the view's UI thread after about 200 ms.
        Observable.just("")
                .delay(200, TimeUnit.MILLISECONDS)
                .subscribe {
                    view.post {
                        val imm = this.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
                    }
                }
    }
}
