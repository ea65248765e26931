/*
 * Adds permission-gated entry points to PermissionsFragment: each check function runs its callback
 * at once when the activity already holds every listed permission, otherwise asks the system under
 * a code unique to that flow. The fragment must route the system's answer into
 * onRequestPermissionsResult, which selects the flow by code and calls the granted, denied or
 * never-ask-again handler. The three flows with arguments park a GrantableRequest in a file-level
 * slot before asking and replay it on grant. Those slots are shared by all fragment instances, so
 * a second call in a flow replaces a still-pending first.
 */
package com.bridevo.mocar.lib.core.android.app

import android.Manifest
import android.content.Intent

import permissions.dispatcher.GrantableRequest
import permissions.dispatcher.PermissionUtils

/**
 * Request codes 8 to 14 are each distinct, which is what lets the result dispatcher tell the flows
 * apart.
 */
private val REQUEST_ONCAMERAPERMISSIONGOT = 8

/**
 * Set only between a failed check and its result; while it is null, a result for this code grants
 * nothing.
 */
private var PENDING_ONCAMERAPERMISSIONGOTWITHREQUEST: GrantableRequest? = null

private val PERMISSION_ONCAMERAPERMISSIONGOT = arrayOf<String>(android.Manifest.permission.CAMERA)

/**
 * Internal rather than private because the request class's proceed() reuses the same code and
 * permissions.
 */
internal val REQUEST_ONCAMERAPERMISSIONGOTWITHREQUEST = 9

/**
 * Both permissions must be granted; a single denial sends the flow to the denied or
 * never-ask-again handler.
 */
internal val PERMISSION_ONCAMERAPERMISSIONGOTWITHREQUEST = arrayOf(
    android.Manifest.permission.CAMERA,
    android.Manifest.permission.READ_EXTERNAL_STORAGE
)

private val REQUEST_ONLOCATIONPERMISSIONGOT = 10
private val PERMISSION_ONLOCATIONPERMISSIONGOT = arrayOf(
    android.Manifest.permission.ACCESS_COARSE_LOCATION,
    android.Manifest.permission.ACCESS_FINE_LOCATION
)
internal val REQUEST_ONREADEXTERNALPERMISSIONFORRESULTGOT = 11


/**
 * Parked storage-read request carrying the nullable intent and request code until the result
 * arrives.
 */
private var PENDING_ONREADEXTERNALPERMISSIONFORRESULTGOT: GrantableRequest? = null

internal val PERMISSION_ONREADEXTERNALPERMISSIONFORRESULTGOT =
    arrayOf<String>(Manifest.permission.READ_EXTERNAL_STORAGE)


private val REQUEST_ONREADEXTERNALPERMISSIONGOT = 12
private val PERMISSION_ONREADEXTERNALPERMISSIONGOT = arrayOf<String>(Manifest.permission.READ_EXTERNAL_STORAGE)

internal val REQUEST_ONREADPHONESTATEGOT = 13
internal val PERMISSION_ONREADPHONESTATEGOT = arrayOf(Manifest.permission.READ_PHONE_STATE)

private var PENDING_ONREADPHONESTATEGOT: GrantableRequest? = null

/**
 * Asks for write storage together with phone state, unlike the read-only storage flows above.
 */
private val REQUEST_ONSTORAGEANDPHONESTATEPERMISSIONGOT = 14
private val PERMISSION_ONSTORAGEANDPHONESTATEPERMISSIONGOT = arrayOf<String>(
    Manifest.permission.WRITE_EXTERNAL_STORAGE,
    Manifest.permission.READ_PHONE_STATE
)


/**
 * Example: if storage read is already held, intent and code go straight to the fragment; otherwise
 * they are parked and replayed on a code-11 grant.
 */
fun PermissionsFragment.onReadExternalPermissionForResultGotWithPermissionCheck(intent: Intent?, requestCode: Int) {
    if (PermissionUtils.hasSelfPermissions(activity, *PERMISSION_ONREADEXTERNALPERMISSIONFORRESULTGOT)) {
        onReadExternalPermissionForResultGot(intent, requestCode)
    } else {
        PENDING_ONREADEXTERNALPERMISSIONFORRESULTGOT =
                PermissionsFragmentOnReadExternalPermissionForResultGotPermissionRequest(
                    this, intent, requestCode
                )
        requestPermissions(
            PERMISSION_ONREADEXTERNALPERMISSIONFORRESULTGOT,
            REQUEST_ONREADEXTERNALPERMISSIONFORRESULTGOT
        )
    }
}


/**
 * Argument-free flow: nothing is parked, and the result branch for code 12 calls the fragment
 * directly.
 */
fun PermissionsFragment.onReadExternalPermissionGotWithPermissionCheck() {
    if (PermissionUtils.hasSelfPermissions(activity, *PERMISSION_ONREADEXTERNALPERMISSIONGOT)) {
        onReadExternalPermissionGot()
    } else {
        requestPermissions(
            PERMISSION_ONREADEXTERNALPERMISSIONGOT,
            REQUEST_ONREADEXTERNALPERMISSIONGOT
        )
    }
}


/**
 * Asks for both coarse and fine location; the callback runs only when both are held.
 */
fun PermissionsFragment.onLocationPermissionGotWithPermissionCheck() {
    if (PermissionUtils.hasSelfPermissions(activity, *PERMISSION_ONLOCATIONPERMISSIONGOT)) {
        onLocationPermissionGot()
    } else {
        requestPermissions(PERMISSION_ONLOCATIONPERMISSIONGOT, REQUEST_ONLOCATIONPERMISSIONGOT)
    }
}


/**
 * Same CAMERA permission as the flow below but a different code, so its result never touches the
 * parked camera request.
 */
fun PermissionsFragment.onCameraPermissionGotWithPermissionCheck() {
    if (PermissionUtils.hasSelfPermissions(activity, *PERMISSION_ONCAMERAPERMISSIONGOT)) {
        onCameraPermissionGot()
    } else {
        requestPermissions(PERMISSION_ONCAMERAPERMISSIONGOT, REQUEST_ONCAMERAPERMISSIONGOT)
    }
}


/**
 * Checks camera and storage read together; if either is missing, both are requested under code 9.
 */
fun PermissionsFragment.onCameraPermissionGotWithRequestWithPermissionCheck(intent: Intent, requestCode: Int) {
    if (PermissionUtils.hasSelfPermissions(activity, *PERMISSION_ONCAMERAPERMISSIONGOTWITHREQUEST)) {
        onCameraPermissionGotWithRequest(intent, requestCode)
    } else {
        PENDING_ONCAMERAPERMISSIONGOTWITHREQUEST =
                PermissionsFragmentOnCameraPermissionGotWithRequestPermissionRequest(
                    this, intent, requestCode
                )
        requestPermissions(
            PERMISSION_ONCAMERAPERMISSIONGOTWITHREQUEST,
            REQUEST_ONCAMERAPERMISSIONGOTWITHREQUEST
        )
    }
}


fun PermissionsFragment.onStorageAndPhoneStatePermissionGotWithPermissionCheck() {
    if (PermissionUtils.hasSelfPermissions(activity, *PERMISSION_ONSTORAGEANDPHONESTATEPERMISSIONGOT)) {
        onStorageAndPhoneStatePermissionGot()
    } else {
        requestPermissions(
            PERMISSION_ONSTORAGEANDPHONESTATEPERMISSIONGOT,
            REQUEST_ONSTORAGEANDPHONESTATEPERMISSIONGOT
        )
    }
}


/**
 * The code argument is kept in the parked request and reaches onReadPhoneStateGot only after a
 * grant.
 */
fun PermissionsFragment.onReadPhoneStateGotWithPermissionCheck(code: Int) {
    if (PermissionUtils.hasSelfPermissions(activity, *PERMISSION_ONREADPHONESTATEGOT)) {
        onReadPhoneStateGot(code)
    } else {
        PENDING_ONREADPHONESTATEGOT = PermissionsFragmentOnReadPhoneStateGotPermissionRequest(this, code)
        requestPermissions(
            PERMISSION_ONREADPHONESTATEGOT,
            REQUEST_ONREADPHONESTATEGOT
        )
    }
}

/**
 * Must be called from the fragment's own permission-result override with the system's request code
 * and grant array; a code outside 8 to 14 matches no branch and is ignored.
 */
fun PermissionsFragment.onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
    when {
        requestCode == REQUEST_ONREADEXTERNALPERMISSIONFORRESULTGOT -> {
            // verifyPermissions needs every entry granted, so a partial grant takes the denial
            // path.
            if (PermissionUtils.verifyPermissions(*grantResults)) {
                // Replays the parked intent and code; does nothing if no request is parked or the
                // fragment is gone.
                PENDING_ONREADEXTERNALPERMISSIONFORRESULTGOT?.grant()
            } else {
                // After a denial, no rationale for any of the permissions is taken as
                // never-ask-again; otherwise it counts as a plain denial.
                if (!PermissionUtils.shouldShowRequestPermissionRationale(
                        activity, *PERMISSION_ONREADEXTERNALPERMISSIONFORRESULTGOT
                    )
                ) {
                    onReadExternalPermissionNeverAskAgain()
                } else {
                    onReadExternalPermissionDenied()
                }
            }
            // Cleared on both outcomes so a later result for this code cannot replay a stale
            // request.
            PENDING_ONREADEXTERNALPERMISSIONFORRESULTGOT = null
        }
        requestCode == REQUEST_ONREADEXTERNALPERMISSIONGOT -> {
            if (PermissionUtils.verifyPermissions(*grantResults)) {
                onReadExternalPermissionGot()
            } else {
                if (!PermissionUtils.shouldShowRequestPermissionRationale(
                        activity, *PERMISSION_ONREADEXTERNALPERMISSIONGOT
                    )
                ) {
                    onReadExternalPermissionNeverAskAgain()
                } else {
                    onReadExternalPermissionDenied()
                }
            }
        }
        requestCode == REQUEST_ONLOCATIONPERMISSIONGOT -> {
            if (PermissionUtils.verifyPermissions(*grantResults)) {
                onLocationPermissionGot()
            } else {
                if (!PermissionUtils.shouldShowRequestPermissionRationale(activity, *PERMISSION_ONLOCATIONPERMISSIONGOT)) {
                    onLocationPermissionNeverAskAgain()
                } else {
                    onLocationPermissionDenied()
                }
            }
        }
        requestCode == REQUEST_ONCAMERAPERMISSIONGOT -> {
            if (PermissionUtils.verifyPermissions(*grantResults)) {
                onCameraPermissionGot()
            } else {
                if (!PermissionUtils.shouldShowRequestPermissionRationale(activity, *PERMISSION_ONCAMERAPERMISSIONGOT)) {
                    onCameraPermissionNeverAskAgain()
                } else {
                    onCameraPermissionDenied()
                }
            }
        }
        // Denial here calls the combined camera-and-storage handlers, not the camera-only ones
        // used for code 8.
        requestCode == REQUEST_ONCAMERAPERMISSIONGOTWITHREQUEST -> {
            if (PermissionUtils.verifyPermissions(*grantResults)) {
                PENDING_ONCAMERAPERMISSIONGOTWITHREQUEST?.grant()
            } else {
                if (!PermissionUtils.shouldShowRequestPermissionRationale(
                        activity, *PERMISSION_ONCAMERAPERMISSIONGOTWITHREQUEST
                    )
                ) {
                    onCameraAndReadExternalPermissionNeverAskAgain()
                } else {
                    onCameraAndReadExternalPermissionDenied()
                }
            }
            PENDING_ONCAMERAPERMISSIONGOTWITHREQUEST = null
        }
        requestCode == REQUEST_ONSTORAGEANDPHONESTATEPERMISSIONGOT -> {
            if (PermissionUtils.verifyPermissions(*grantResults)) {
                onStorageAndPhoneStatePermissionGot()
            } else {
                if (!PermissionUtils.shouldShowRequestPermissionRationale(
                        activity, *PERMISSION_ONSTORAGEANDPHONESTATEPERMISSIONGOT
                    )
                ) {
                    onStorageAndPhoneStatePermissionAskAgain()
                } else {
                    onStorageAndPhoneStatePermissionDenied()
                }
            }
        }
        // A grant replays the parked phone-state code; the slot is cleared below either way.
        requestCode == REQUEST_ONREADPHONESTATEGOT -> {
            if (PermissionUtils.verifyPermissions(*grantResults)) {
                PENDING_ONREADPHONESTATEGOT?.grant()
            } else {
                if (!PermissionUtils.shouldShowRequestPermissionRationale(
                        activity, *PERMISSION_ONREADPHONESTATEGOT
                    )
                ) {
                    onReadPhoneStatePermissionNeverAskAgain()
                } else {
                    onReadPhoneStatePermissionDenied()
                }
            }
            PENDING_ONREADPHONESTATEGOT = null
        }
    }
}
