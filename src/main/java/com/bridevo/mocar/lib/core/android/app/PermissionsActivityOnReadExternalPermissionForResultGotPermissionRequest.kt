/*
 * Keeps a pending read-storage-for-result request together with its intent and requestCode.
 * Proceed asks the system, cancel reports the refusal and grant runs the callback; the activity is
 * held weakly, and every call returns early once it is gone.
 */
package com.bridevo.mocar.lib.core.android.app

import android.content.Intent
import android.support.v4.app.ActivityCompat
import java.lang.ref.WeakReference
import permissions.dispatcher.GrantableRequest

internal class PermissionsActivityOnReadExternalPermissionForResultGotPermissionRequest(target: PermissionsActivity, private val intent: Intent?, private val requestCode: Int) : GrantableRequest {
    private val weakTarget: WeakReference<PermissionsActivity> = WeakReference(target)

    override fun proceed() {
        val target = this.weakTarget.get() ?: return
        ActivityCompat.requestPermissions(target, PERMISSION_ONREADEXTERNALPERMISSIONFORRESULTGOT, REQUEST_ONREADEXTERNALPERMISSIONFORRESULTGOT)
    }

    override fun cancel() {
        val target = this.weakTarget.get() ?: return
        // Shares this refusal callback with the plain requestReadExternalPermission, so that
        // method cannot tell the two requests apart.
        target.onReadExternalPermissionDenied()
    }

    override fun grant() {
        val target = this.weakTarget.get() ?: return
        target.onReadExternalPermissionForResultGot(intent, requestCode)
    }
}
