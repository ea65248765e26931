/*
 * Keeps the possibly null intent and the request code of a pending storage-read request so grant()
 * can replay them on the fragment, while proceed() asks again and cancel() reports a denial.
 */
package com.bridevo.mocar.lib.core.android.app

import android.content.Intent

import java.lang.ref.WeakReference

import permissions.dispatcher.GrantableRequest

internal class PermissionsFragmentOnReadExternalPermissionForResultGotPermissionRequest(
    target: PermissionsFragment,
    private val intent: Intent?,
    private val requestCode: Int
) : GrantableRequest {
    private val weakTarget: WeakReference<PermissionsFragment>

    init {
        this.weakTarget = WeakReference(target)
    }

    /**
     * Re-requests with the same code so the answer lands in the same result branch again.
     */
    override fun proceed() {
        val target = weakTarget.get() ?: return
        target.requestPermissions(
            PERMISSION_ONREADEXTERNALPERMISSIONFORRESULTGOT,
            REQUEST_ONREADEXTERNALPERMISSIONFORRESULTGOT
        )
    }

    override fun cancel() {
        val target = weakTarget.get() ?: return
        target.onReadExternalPermissionDenied()
    }

    override fun grant() {
        val target = weakTarget.get() ?: return
        target.onReadExternalPermissionForResultGot(intent, requestCode)
    }
}
