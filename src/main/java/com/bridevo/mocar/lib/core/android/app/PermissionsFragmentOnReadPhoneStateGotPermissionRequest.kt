/*
 * Holds the code passed to the phone-state check until permission is granted, then hands it to the
 * fragment; proceed() repeats the request and cancel() reports a denial.
 */
package com.bridevo.mocar.lib.core.android.app

import java.lang.ref.WeakReference

import permissions.dispatcher.GrantableRequest

internal class PermissionsFragmentOnReadPhoneStateGotPermissionRequest(
    target: PermissionsFragment,
    private val code: Int
) : GrantableRequest {
    private val weakTarget: WeakReference<PermissionsFragment>

    init {
        this.weakTarget = WeakReference(target)
    }

    override fun proceed() {
        val target = weakTarget.get() ?: return
        target.requestPermissions(
            PERMISSION_ONREADPHONESTATEGOT,
            REQUEST_ONREADPHONESTATEGOT
        )
    }

    override fun cancel() {
        val target = weakTarget.get() ?: return
        target.onReadPhoneStatePermissionDenied()
    }

    /**
     * Does nothing if the fragment was already collected, so the code is then dropped.
     */
    override fun grant() {
        val target = weakTarget.get() ?: return
        target.onReadPhoneStateGot(code)
    }
}
