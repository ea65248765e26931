/*
 * Guards openCamera behind camera and storage permissions for MocarDriveIdVerifyActivity. The
 * camera is opened at once if the permissions are already held, otherwise they are requested with
 * code 2. The activity forwards the result here, which calls openCamera if every permission was
 * granted and denyCamera otherwise.
 */
@file:JvmName("MocarDriveIdVerifyActivityPermissionsDispatcher")

package com.bridevo.mocar.mocar.ui

import android.Manifest
import android.support.v4.app.ActivityCompat
import permissions.dispatcher.PermissionUtils

// Generated code. Do not modify!
private var REQUEST_OPENCAMERA = 2
private val PERMISSION_OPENCAMERA = arrayOf(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)

fun MocarDriveIdVerifyActivity.openCameraWithPermissionCheck() {
    if (PermissionUtils.hasSelfPermissions(this, *PERMISSION_OPENCAMERA)) {
        openCamera()
    } else {
        ActivityCompat.requestPermissions(this, PERMISSION_OPENCAMERA, REQUEST_OPENCAMERA)
    }
}

/**
 * Results for any other request code are ignored here.
 */
fun MocarDriveIdVerifyActivity.onRequestPermissionsResult(requestCode: Int, grantResults: IntArray): Unit = when (requestCode) {
    REQUEST_OPENCAMERA -> {
        if (PermissionUtils.verifyPermissions(*grantResults)) {
            openCamera()
        } else {
            denyCamera()
        }
    }
    else -> {}
}
