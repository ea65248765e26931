/*
 * Abstract fragment that answers the AndroidPermissionsProvider requests by forwarding each one to
 * its matching WithPermissionCheck function. It also exposes open, empty hooks that subclasses
 * override for the granted, denied and never-ask-again outcomes. The PermissionsDispatcher
 * annotations tie each hook to the permission list it covers. When the system answers, the
 * onRequestPermissionsResult override passes the code and grant results to the two-argument
 * dispatcher, which calls the matching hook.
 */
package com.bridevo.mocar.lib.core.android.app

import android.Manifest
import android.content.Intent
import android.support.v4.app.Fragment
import permissions.dispatcher.NeedsPermission
import permissions.dispatcher.OnNeverAskAgain
import permissions.dispatcher.OnPermissionDenied
import permissions.dispatcher.RuntimePermissions

/**
 * RuntimePermissions marks this class for PermissionsDispatcher. That library pairs each
 * NeedsPermission hook with the denial and never-ask-again hooks declared for the same permission
 * list.
 */
@RuntimePermissions
abstract class PermissionsFragment : Fragment(), AndroidPermissionsProvider {
  /**
   * Adds nothing to the interface's default behaviour. As an override it stays open, so subclasses
   * can replace it.
   */
  override fun openQrScanner() {
    super.openQrScanner()
  }

  override fun requestLocationPermission() {
    onLocationPermissionGotWithPermissionCheck()
  }

  override fun requestStorageAndPhoneStatePermission() {
    onStorageAndPhoneStatePermissionGotWithPermissionCheck()
  }

  override fun requestCameraPermission() {
    onCameraPermissionGotWithPermissionCheck()
  }

  /**
   * intent and requestCode are held through the dialog and reach onCameraPermissionGotWithRequest
   * only once CAMERA and READ_EXTERNAL_STORAGE are both granted.
   */
  override fun requestCameraAndReadExternalPermissionWithRequest(intent: Intent, requestCode: Int) {
    onCameraPermissionGotWithRequestWithPermissionCheck(intent, requestCode)
  }

  override fun requestReadExternalPermission() {
    onReadExternalPermissionGotWithPermissionCheck()
  }

  /**
   * code is handed on unchanged and arrives as the argument of onReadPhoneStateGot.
   */
  override fun requestReadPhoneState(code: Int){
    onReadPhoneStateGotWithPermissionCheck(code)
  }

  override fun requestReadExternalPermission(intent: Intent?, requestCode: Int) {
  }

  @NeedsPermission(value = *arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE))
  open fun onReadExternalPermissionForResultGot(intent: Intent?, requestCode: Int) {

  }

  @NeedsPermission(value = *arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE))
  open fun onReadExternalPermissionGot() {
  }

  @OnPermissionDenied(value = *arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE))
  open fun onReadExternalPermissionDenied() {
  }

  @OnNeverAskAgain(value = *arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE))
  open fun onReadExternalPermissionNeverAskAgain() {

  }


  /**
   * Runs only when both location permissions are held. Coarse location alone is not enough.
   */
  @NeedsPermission(value = *arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION))
  open fun onLocationPermissionGot() {
  }

  @OnPermissionDenied(value = *arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION))
  open fun onLocationPermissionDenied() {
  }

  @OnNeverAskAgain(value = *arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION))
  open fun onLocationPermissionNeverAskAgain() {
  }

  @NeedsPermission(value = *arrayOf(Manifest.permission.CAMERA))
  open fun onCameraPermissionGot() {
  }

  /**
   * Needs both permissions. Its failures go to the camera-and-read-external hooks below, not to
   * the camera-only ones.
   */
  @NeedsPermission(value = *arrayOf(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE))
  open fun onCameraPermissionGotWithRequest(intent: Intent, requestCode: Int) {
  }


  @OnPermissionDenied(value = *arrayOf(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE))
  open fun onCameraAndReadExternalPermissionDenied() {
  }

  @OnNeverAskAgain(value = *arrayOf(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE))
  open fun onCameraAndReadExternalPermissionNeverAskAgain() {
  }

  @OnPermissionDenied(value = *arrayOf(Manifest.permission.CAMERA))
  open fun onCameraPermissionDenied() {
  }

  @OnNeverAskAgain(value = *arrayOf(Manifest.permission.CAMERA))
  open fun onCameraPermissionNeverAskAgain() {
  }

  @NeedsPermission(value = *arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE))
  open fun onStorageAndPhoneStatePermissionGot() {
  }

  @OnPermissionDenied(value = *arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE))
  open fun onStorageAndPhoneStatePermissionDenied() {
  }

  /**
   * Despite its name, this carries OnNeverAskAgain, so it is the callback once the user blocks
   * further prompts for this pair.
   */
  @OnNeverAskAgain(value = *arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE))
  open fun onStorageAndPhoneStatePermissionAskAgain() {
  }

  /**
   * code is the value given to requestReadPhoneState, passed through the permission check.
   */
  @NeedsPermission(value = *arrayOf(Manifest.permission.READ_PHONE_STATE))
  open fun onReadPhoneStateGot(code: Int) {
  }

  @OnPermissionDenied(value = *arrayOf(Manifest.permission.READ_PHONE_STATE))
  open fun onReadPhoneStatePermissionDenied() {
  }

  @OnNeverAskAgain(value = *arrayOf(Manifest.permission.READ_PHONE_STATE))
  open fun onReadPhoneStatePermissionNeverAskAgain() {
  }

  /**
   * super runs first so the base Fragment still sees the result. The two-argument call then picks
   * the hook from the request code alone, without the permission names.
   */
  override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    onRequestPermissionsResult(requestCode, grantResults)
  }
}
