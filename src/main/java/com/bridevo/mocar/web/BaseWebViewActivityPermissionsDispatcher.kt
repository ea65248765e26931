/*
 * Puts the photo and camera actions of BaseWebViewActivity behind runtime permissions. Each
 * WithPermissionCheck extension runs its action at once when all its permissions are held.
 * Otherwise it requests them under its own request code. The activity must pass the results to
 * onRequestPermissionsResult, which matches the code and reruns the action when every result is
 * granted; otherwise it calls the matching denial handler.
 */
@file:JvmName("BaseWebViewActivityPermissionsDispatcher")

package com.bridevo.mocar.web

import android.Manifest
import android.support.v4.app.ActivityCompat
import permissions.dispatcher.PermissionUtils

private val REQUEST_CAPTUREPHOTO = 0

private val PERMISSION_CAPTUREPHOTO = arrayOf<String>(Manifest.permission.READ_EXTERNAL_STORAGE)

fun BaseWebViewActivity.capturePhotoWithPermissionCheck() {
    if (PermissionUtils.hasSelfPermissions(this, *PERMISSION_CAPTUREPHOTO)) {
        capturePhoto()
    } else {
        ActivityCompat.requestPermissions(this, PERMISSION_CAPTUREPHOTO, REQUEST_CAPTUREPHOTO)
    }
}

private var REQUEST_OPENCAMERA = 1

private val PERMISSION_OPENCAMERA = arrayOf(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)

fun BaseWebViewActivity.openCameraWithPermissionCheck() {
    if (PermissionUtils.hasSelfPermissions(this, *PERMISSION_OPENCAMERA)) {
        openCamera()
    } else {
        ActivityCompat.requestPermissions(this, PERMISSION_OPENCAMERA, REQUEST_OPENCAMERA)
    }
}

fun BaseWebViewActivity.onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
    if (requestCode == REQUEST_CAPTUREPHOTO) {
        if (PermissionUtils.verifyPermissions(*grantResults)) {
            capturePhoto()
        } else {
            // When the rationale check returns false after a denial, the refusal is treated as
            // permanent and goes to neverCapturePhoto.
            if (!PermissionUtils.shouldShowRequestPermissionRationale(this, *PERMISSION_CAPTUREPHOTO)) {
                neverCapturePhoto()
            } else {
                denyCapturePhoto()
            }
        }
    } else if (requestCode == REQUEST_OPENCAMERA) {
        if (PermissionUtils.verifyPermissions(*grantResults)) {
            openCamera()
        } else {
            // The camera path has a single denial handler, with no rationale check.
            denyCamera()
        }
    }
}
