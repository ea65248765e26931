/*
 * Routes each permission-gated action of PermissionsActivity through a runtime check. If every
 * permission in the action's PERMISSION_ array is already held, the target method runs at once;
 * otherwise the system dialog opens with that array and a request code. onRequestPermissionsResult
 * later maps the code back to the granted, denied or never-ask-again callback. The system answer
 * carries only the code and the grant results, so actions that take arguments first park them in a
 * PENDING_ request object. That object is granted on approval and cleared after any answer.
 */
@file:JvmName("PermissionsActivityPermissionsDispatcher")

package com.bridevo.mocar.lib.core.android.app

import android.Manifest
import android.content.Intent
import android.support.v4.app.ActivityCompat
import permissions.dispatcher.GrantableRequest
import permissions.dispatcher.PermissionUtils

/**
 * code is never used by the check itself. It reaches onReadPhoneStateGot either directly or, when
 * permission is missing, through the pending request.
 */
internal fun PermissionsActivity.onReadPhoneStateGotWithPermissionCheck(code: Int) {
  if (PermissionUtils.hasSelfPermissions(this, * PERMISSION_ONREADPHONESTATEGOT)) {
    onReadPhoneStateGot(code)
  } else {
    // Set before the dialog opens so the result handler finds the stored code when the answer
    // arrives. A second call before then replaces it, so a call with code 5 followed by one with
    // code 9 leaves only 9 to be granted.
    PENDING_ONREADPHONESTATEGOT = PermissionsActivityOnReadPhoneStateGotPermissionRequest(this, code)
    ActivityCompat.requestPermissions(this, PERMISSION_ONREADPHONESTATEGOT, REQUEST_ONREADPHONESTATEGOT)
  }
}

/**
 * intent may be null and is passed on unchanged, both on the direct path and inside the pending
 * request.
 */
internal fun PermissionsActivity.onReadExternalPermissionForResultGotWithPermissionCheck(intent: Intent?, requestCode: Int) {
  if (PermissionUtils.hasSelfPermissions(this, * PERMISSION_ONREADEXTERNALPERMISSIONFORRESULTGOT)) {
    onReadExternalPermissionForResultGot(intent, requestCode)
  } else {
    PENDING_ONREADEXTERNALPERMISSIONFORRESULTGOT = PermissionsActivityOnReadExternalPermissionForResultGotPermissionRequest(this, intent, requestCode)
    ActivityCompat.requestPermissions(this, PERMISSION_ONREADEXTERNALPERMISSIONFORRESULTGOT, REQUEST_ONREADEXTERNALPERMISSIONFORRESULTGOT)
  }
}

/**
 * No-argument actions keep no pending state, because on approval the result handler calls the
 * target method directly.
 */
internal fun PermissionsActivity.onReadExternalPermissionGotWithPermissionCheck() {
  if (PermissionUtils.hasSelfPermissions(this, * PERMISSION_ONREADEXTERNALPERMISSIONGOT)) {
    onReadExternalPermissionGot()
  } else {
    ActivityCompat.requestPermissions(this, PERMISSION_ONREADEXTERNALPERMISSIONGOT, REQUEST_ONREADEXTERNALPERMISSIONGOT)
  }
}

/**
 * hasSelfPermissions needs every listed permission, so holding coarse location without fine
 * location still opens the dialog for both.
 */
internal fun PermissionsActivity.onLocationPermissionGotWithPermissionCheck() {
  if (PermissionUtils.hasSelfPermissions(this, * PERMISSION_ONLOCATIONPERMISSIONGOT)) {
    onLocationPermissionGot()
  } else {
    ActivityCompat.requestPermissions(this, PERMISSION_ONLOCATIONPERMISSIONGOT, REQUEST_ONLOCATIONPERMISSIONGOT)
  }
}

internal fun PermissionsActivity.onCameraPermissionGotWithPermissionCheck() {
  if (PermissionUtils.hasSelfPermissions(this, * PERMISSION_ONCAMERAPERMISSIONGOT)) {
    onCameraPermissionGot()
  } else {
    ActivityCompat.requestPermissions(this, PERMISSION_ONCAMERAPERMISSIONGOT, REQUEST_ONCAMERAPERMISSIONGOT)
  }
}

/**
 * Both arguments are stored in the pending request so they survive until the camera and storage
 * answer arrives.
 */
internal fun PermissionsActivity.onCameraPermissionGotWithRequestWithPermissionCheck(intent: Intent, requestCode: Int) {
  if (PermissionUtils.hasSelfPermissions(this, * PERMISSION_ONCAMERAPERMISSIONGOTWITHREQUEST)) {
    onCameraPermissionGotWithRequest(intent, requestCode)
  } else {
    PENDING_ONCAMERAPERMISSIONGOTWITHREQUEST = PermissionsActivityOnCameraPermissionGotWithRequestPermissionRequest(this, intent, requestCode)
    ActivityCompat.requestPermissions(this, PERMISSION_ONCAMERAPERMISSIONGOTWITHREQUEST, REQUEST_ONCAMERAPERMISSIONGOTWITHREQUEST)
  }
}

/**
 * Both permissions are asked for in one dialog under one request code, and both must be granted.
 */
internal fun PermissionsActivity.onStorageAndPhoneStatePermissionGotWithPermissionCheck() {
  if (PermissionUtils.hasSelfPermissions(this, * PERMISSION_ONSTORAGEANDPHONESTATEPERMISSIONGOT)) {
    onStorageAndPhoneStatePermissionGot()
  } else {
    ActivityCompat.requestPermissions(this, PERMISSION_ONSTORAGEANDPHONESTATEPERMISSIONGOT, REQUEST_ONSTORAGEANDPHONESTATEPERMISSIONGOT)
  }
}

internal fun PermissionsActivity.onStoragePermissionGotWithPermissionCheck() {
  if (PermissionUtils.hasSelfPermissions(this, * PERMISSION_ONSTORAGEPERMISSIONGOT)) {
    onStoragePermissionGot()
  } else {
    ActivityCompat.requestPermissions(this, PERMISSION_ONSTORAGEPERMISSIONGOT, REQUEST_ONSTORAGEPERMISSIONGOT)
  }
}

/**
 * Holds the stored arguments of the read-phone-state action between the dialog and its answer. It
 * is null when nothing is waiting.
 */
private var PENDING_ONREADPHONESTATEGOT: GrantableRequest? = null

/**
 * Request codes 0 to 7 are distinct. The result handler matches on these values, so two entries
 * must never share a number.
 */
// REQUEST_/PERMISSION_ of ONREADPHONESTATEGOT, ONREADEXTERNALPERMISSIONFORRESULTGOT and
// ONCAMERAPERMISSIONGOTWITHREQUEST are the same-package ones of PermissionsFragmentPermissionsDispatcher.kt.
private var PENDING_ONREADEXTERNALPERMISSIONFORRESULTGOT: GrantableRequest? = null

/**
 * Holds the intent and requestCode of the camera-with-request action until the answer. It is null
 * otherwise.
 */
private var PENDING_ONCAMERAPERMISSIONGOTWITHREQUEST: GrantableRequest? = null

/**
 * Each value selects one branch of the when in onRequestPermissionsResult, and the matching check
 * function passes the same value to requestPermissions, so the two must stay paired.
 */
private val REQUEST_ONCAMERAPERMISSIONGOT = 0

private val REQUEST_ONLOCATIONPERMISSIONGOT = 2

private val REQUEST_ONREADEXTERNALPERMISSIONGOT = 4

private val REQUEST_ONSTORAGEANDPHONESTATEPERMISSIONGOT = 6

private val REQUEST_ONSTORAGEPERMISSIONGOT = 7

/**
 * Each PERMISSION_ array is used twice: for the hasSelfPermissions check and for the rationale
 * test after a denial. Changing it changes both.
 */
private val PERMISSION_ONCAMERAPERMISSIONGOT = arrayOf(Manifest.permission.CAMERA)

private val PERMISSION_ONLOCATIONPERMISSIONGOT = arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)

private val PERMISSION_ONREADEXTERNALPERMISSIONGOT = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)

/**
 * Requested together, so a grant of storage alone still counts as a denial of the whole action.
 */
private val PERMISSION_ONSTORAGEANDPHONESTATEPERMISSIONGOT = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE)

private val PERMISSION_ONSTORAGEPERMISSIONGOT = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)

/**
 * Takes the result the system delivers for a request made above. A code with no branch is ignored.
 * verifyPermissions needs every entry granted, so for the location pair one grant and one denial
 * goes down the denial path.
 */
internal fun PermissionsActivity.onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
  when (requestCode) {
    REQUEST_ONREADPHONESTATEGOT -> {
      if (PermissionUtils.verifyPermissions(*grantResults)) {
        // The null check keeps a result that arrives with no stored request from failing; nothing
        // runs then.
        if (PENDING_ONREADPHONESTATEGOT != null) {
          PENDING_ONREADPHONESTATEGOT!!.grant()
        }
      } else
        if (!PermissionUtils.shouldShowRequestPermissionRationale(this, * PERMISSION_ONREADPHONESTATEGOT)) {
          onReadPhoneStatePermissionNeverAskAgain()
        } else {
          onReadPhoneStatePermissionDenied()
        }
      // Cleared on every outcome, grant or denial, so a later result never reuses stale arguments.
      PENDING_ONREADPHONESTATEGOT = null
    }
    REQUEST_ONREADEXTERNALPERMISSIONFORRESULTGOT -> {
      if (PermissionUtils.verifyPermissions(*grantResults)) {
        if (PENDING_ONREADEXTERNALPERMISSIONFORRESULTGOT != null) {
          PENDING_ONREADEXTERNALPERMISSIONFORRESULTGOT!!.grant()
        }
      } else
        if (!PermissionUtils.shouldShowRequestPermissionRationale(this, * PERMISSION_ONREADEXTERNALPERMISSIONFORRESULTGOT)) {
          onReadExternalPermissionNeverAskAgain()
        } else {
          onReadExternalPermissionDenied()
        }
      PENDING_ONREADEXTERNALPERMISSIONFORRESULTGOT = null
    }
    REQUEST_ONREADEXTERNALPERMISSIONGOT -> {
      if (PermissionUtils.verifyPermissions(*grantResults)) {
        onReadExternalPermissionGot()
      } else
        if (!PermissionUtils.shouldShowRequestPermissionRationale(this, * PERMISSION_ONREADEXTERNALPERMISSIONGOT)) {
          onReadExternalPermissionNeverAskAgain()
        } else {
          onReadExternalPermissionDenied()
        }
    }
    REQUEST_ONLOCATIONPERMISSIONGOT -> {
      if (PermissionUtils.verifyPermissions(*grantResults)) {
        onLocationPermissionGot()
      } else
        if (!PermissionUtils.shouldShowRequestPermissionRationale(this, * PERMISSION_ONLOCATIONPERMISSIONGOT)) {
          onLocationPermissionNeverAskAgain()
        } else {
          onLocationPermissionDenied()
        }
    }
    REQUEST_ONCAMERAPERMISSIONGOT -> {
      if (PermissionUtils.verifyPermissions(*grantResults)) {
        onCameraPermissionGot()
      } else
        if (!PermissionUtils.shouldShowRequestPermissionRationale(this, * PERMISSION_ONCAMERAPERMISSIONGOT)) {
          onCameraPermissionNeverAskAgain()
        } else {
          onCameraPermissionDenied()
        }
    }
    // This action shares its denial and never-ask-again callbacks with the
    // camera-and-read-external pair.
    REQUEST_ONCAMERAPERMISSIONGOTWITHREQUEST -> {
      if (PermissionUtils.verifyPermissions(*grantResults)) {
        if (PENDING_ONCAMERAPERMISSIONGOTWITHREQUEST != null) {
          PENDING_ONCAMERAPERMISSIONGOTWITHREQUEST!!.grant()
        }
      } else
        if (!PermissionUtils.shouldShowRequestPermissionRationale(this, * PERMISSION_ONCAMERAPERMISSIONGOTWITHREQUEST)) {
          onCameraAndReadExternalPermissionNeverAskAgain()
        } else {
          onCameraAndReadExternalPermissionDenied()
        }
      PENDING_ONCAMERAPERMISSIONGOTWITHREQUEST = null
    }
    REQUEST_ONSTORAGEANDPHONESTATEPERMISSIONGOT -> {
      if (PermissionUtils.verifyPermissions(*grantResults)) {
        onStorageAndPhoneStatePermissionGot()
      } else
        if (!PermissionUtils.shouldShowRequestPermissionRationale(this, * PERMISSION_ONSTORAGEANDPHONESTATEPERMISSIONGOT)) {
          // onStorageAndPhoneStatePermissionAskAgain is the method carrying OnNeverAskAgain for
          // this pair, so it is reached only when the rationale test returns false.
          onStorageAndPhoneStatePermissionAskAgain()
        } else {
          onStorageAndPhoneStatePermissionDenied()
        }
    }
    REQUEST_ONSTORAGEPERMISSIONGOT -> {
      if (PermissionUtils.verifyPermissions(*grantResults)) {
        onStoragePermissionGot()
      } else
        if (!PermissionUtils.shouldShowRequestPermissionRationale(this, * PERMISSION_ONSTORAGEPERMISSIONGOT)) {
          onStoragePermissionAskAgain()
        } else {
          onStoragePermissionDenied()
        }
    }
  }
}
