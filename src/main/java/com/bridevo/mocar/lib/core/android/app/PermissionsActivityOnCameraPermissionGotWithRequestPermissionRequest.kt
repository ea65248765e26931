/*
 * Lets a pending camera-and-storage request be continued with proceed, dropped with cancel or
 * completed with grant. It holds the activity only weakly, so each of these calls does nothing
 * once the activity is gone.
 */
package com.bridevo.mocar.lib.core.android.app

import android.content.Intent
import android.support.v4.app.ActivityCompat
import java.lang.ref.WeakReference
import permissions.dispatcher.GrantableRequest

internal class PermissionsActivityOnCameraPermissionGotWithRequestPermissionRequest(target: PermissionsActivity, private val intent: Intent, private val requestCode: Int) : GrantableRequest {
    private val weakTarget: WeakReference<PermissionsActivity> = WeakReference(target)

    override fun proceed() {
        val target = this.weakTarget.get() ?: return
        // The answer returns through PermissionsActivity.onRequestPermissionsResult under this
        // request code.
        ActivityCompat.requestPermissions(target, PERMISSION_ONCAMERAPERMISSIONGOTWITHREQUEST, REQUEST_ONCAMERAPERMISSIONGOTWITHREQUEST)
    }

    override fun cancel() {
        val target = this.weakTarget.get() ?: return
        target.onCameraAndReadExternalPermissionDenied()
    }

    override fun grant() {
        val target = this.weakTarget.get() ?: return
        // Passes on the intent and requestCode captured at construction.
        target.onCameraPermissionGotWithRequest(intent, requestCode)
    }
}
