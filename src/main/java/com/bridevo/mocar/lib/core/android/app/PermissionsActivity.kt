/*
 * Gives subclasses one place to request runtime permissions through PermissionsDispatcher. Each
 * public request method calls the library's matching WithPermissionCheck helper, which runs the
 * @NeedsPermission method when the permissions are already held and otherwise asks the system. The
 * answer arrives in onRequestPermissionsResult, which routes it to the Got, Denied or
 * NeverAskAgain method for that request code. Apart from onCameraPermissionGotWithRequest, every
 * callback here is an empty open method, so a subclass decides what each outcome does.
 */
package com.bridevo.mocar.lib.core.android.app

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.support.v7.app.AppCompatActivity
import permissions.dispatcher.NeedsPermission
import permissions.dispatcher.OnNeverAskAgain
import permissions.dispatcher.OnPermissionDenied
import permissions.dispatcher.RuntimePermissions

/**
 * PermissionsDispatcher pairs the annotated methods below with request codes and
 * WithPermissionCheck helpers only when this annotation is present; without it the helper calls in
 * the request methods do not resolve.
 */
@RuntimePermissions
abstract class PermissionsActivity : AppCompatActivity(), AndroidPermissionsProvider {
    override fun requestLocationPermission() {
        onLocationPermissionGotWithPermissionCheck()
    }

    override fun requestStorageAndPhoneStatePermission() {
        onStorageAndPhoneStatePermissionGotWithPermissionCheck()
    }

    override fun requestCameraAndReadExternalPermissionWithRequest(intent: Intent, requestCode: Int) {
        onCameraPermissionGotWithRequestWithPermissionCheck(intent, requestCode)
    }

    override fun requestCameraPermission() {
        onCameraPermissionGotWithPermissionCheck()
    }

    override fun requestReadPhoneState(code: Int) {
        onReadPhoneStateGotWithPermissionCheck(code)
    }


    /**
     * Declared without override, unlike its neighbours, so it is reachable only through a
     * PermissionsActivity reference and not through AndroidPermissionsProvider.
     */
    fun requestStoragePermission() {
        onStoragePermissionGotWithPermissionCheck()
    }

    override fun requestReadExternalPermission() {
        onReadExternalPermissionGotWithPermissionCheck()
    }

    override fun requestReadExternalPermission(intent: Intent?, requestCode: Int) {
        onReadExternalPermissionForResultGotWithPermissionCheck(intent, requestCode)
    }

    /**
     * Receives the code given to requestReadPhoneState, also when the grant is completed later
     * through PermissionsActivityOnReadPhoneStateGotPermissionRequest.
     */
    @SuppressLint("NeedOnRequestPermissionsResult")
    @NeedsPermission(Manifest.permission.READ_PHONE_STATE)
    open fun onReadPhoneStateGot(code: Int) {

    }

    @OnPermissionDenied(Manifest.permission.READ_PHONE_STATE)

    open fun onReadPhoneStatePermissionDenied() {

    }


    @OnNeverAskAgain(Manifest.permission.READ_PHONE_STATE)

    open fun onReadPhoneStatePermissionNeverAskAgain() {

    }

    @SuppressLint("NeedOnRequestPermissionsResult")
    @NeedsPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
    open fun onReadExternalPermissionForResultGot(intent: Intent?, requestCode: Int) {

    }

    @SuppressLint("NeedOnRequestPermissionsResult")
    @NeedsPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
    open fun onReadExternalPermissionGot() {

    }

    @OnPermissionDenied(Manifest.permission.READ_EXTERNAL_STORAGE)
    open fun onReadExternalPermissionDenied() {

    }

    @OnNeverAskAgain(Manifest.permission.READ_EXTERNAL_STORAGE)
    open fun onReadExternalPermissionNeverAskAgain() {

    }
    /**
     * Runs only when coarse and fine location are both granted; if either is refused, the Denied
     * or NeverAskAgain method below runs instead.
     */
    @SuppressLint("NeedOnRequestPermissionsResult")
    @NeedsPermission(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION
    )
    open fun onLocationPermissionGot() {

    }

    @OnPermissionDenied(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION
    )
    open fun onLocationPermissionDenied() {

    }

    @OnNeverAskAgain(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION
    )
    open fun onLocationPermissionNeverAskAgain() {

    }

    @SuppressLint("NeedOnRequestPermissionsResult")
    @NeedsPermission(Manifest.permission.CAMERA)
    open fun onCameraPermissionGot() {

    }

    /**
     * Once CAMERA and READ_EXTERNAL_STORAGE are both held, this starts the caller's intent, so its
     * result returns to onActivityResult under requestCode.
     */
    @NeedsPermission(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)
    open fun onCameraPermissionGotWithRequest(intent: Intent, requestCode: Int) =
            startActivityForResult(intent, requestCode)

    /**
     * Refusal of the camera-and-storage pair lands here, not in onCameraPermissionDenied, which
     * serves only requestCameraPermission.
     */
    @OnPermissionDenied(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)
    open fun onCameraAndReadExternalPermissionDenied() {

    }

    @OnNeverAskAgain(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)
    open fun onCameraAndReadExternalPermissionNeverAskAgain() {

    }

    @OnPermissionDenied(Manifest.permission.CAMERA)
    open fun onCameraPermissionDenied() {

    }


    @OnNeverAskAgain(Manifest.permission.CAMERA)

    open fun onCameraPermissionNeverAskAgain() {

    }

    @NeedsPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE)
    open fun onStorageAndPhoneStatePermissionGot() {

    }

    @OnPermissionDenied(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE)
    open fun onStorageAndPhoneStatePermissionDenied() {

    }

    @OnNeverAskAgain(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE)
    open fun onStorageAndPhoneStatePermissionAskAgain() {

    }


    @NeedsPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    open fun onStoragePermissionGot() {

    }

    @OnPermissionDenied(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    open fun onStoragePermissionDenied() {

    }

    @OnNeverAskAgain(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    open fun onStoragePermissionAskAgain() {

    }
    /**
     * Forwards to the superclass first, so fragments still get their results, and then to the
     * dispatcher overload that matches requestCode to a callback. Without that second call, no
     * Got, Denied or NeverAskAgain method here runs after the system dialog.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        onRequestPermissionsResult(requestCode, grantResults)
    }

}
