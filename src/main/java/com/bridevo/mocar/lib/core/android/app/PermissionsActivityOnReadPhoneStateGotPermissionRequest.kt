/*
 * Keeps a pending phone-state request together with its code. Proceed shows the system request,
 * cancel reports the refusal and grant passes code on; each does nothing once the weakly held
 * activity is gone.
 */
package com.bridevo.mocar.lib.core.android.app

import android.support.v4.app.ActivityCompat
import java.lang.ref.WeakReference
import permissions.dispatcher.GrantableRequest

internal class PermissionsActivityOnReadPhoneStateGotPermissionRequest(target: PermissionsActivity, private val code: Int) : GrantableRequest {
    private val weakTarget: WeakReference<PermissionsActivity> = WeakReference(target)

    override fun proceed() {
        val target = this.weakTarget.get() ?: return
        ActivityCompat.requestPermissions(target, PERMISSION_ONREADPHONESTATEGOT, REQUEST_ONREADPHONESTATEGOT)
    }

    override fun cancel() {
        val target = this.weakTarget.get() ?: return
        target.onReadPhoneStatePermissionDenied()
    }

    override fun grant() {
        val target = this.weakTarget.get() ?: return
        // Code is the value that was given to requestReadPhoneState.
        target.onReadPhoneStateGot(code)
    }
}
