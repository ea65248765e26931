/*
 * Carries the intent and request code of a pending camera-and-storage request until the grant
 * result arrives, then forwards them, or a denial, to the fragment.
 */
package com.bridevo.mocar.lib.core.android.app

import android.content.Intent

import java.lang.ref.WeakReference

import permissions.dispatcher.GrantableRequest

internal class PermissionsFragmentOnCameraPermissionGotWithRequestPermissionRequest(
    target: PermissionsFragment,
    private val intent: Intent,
    private val requestCode: Int
) : GrantableRequest {
    /**
     * Held weakly so a pending request never keeps the fragment alive; every callback returns
     * silently once the fragment has been collected.
     */
    private val weakTarget: WeakReference<PermissionsFragment>

    init {
        this.weakTarget = WeakReference(target)
    }

    override fun proceed() {
        val target = weakTarget.get() ?: return
        target.requestPermissions(
            PERMISSION_ONCAMERAPERMISSIONGOTWITHREQUEST,
            REQUEST_ONCAMERAPERMISSIONGOTWITHREQUEST
        )
    }

    override fun cancel() {
        val target = weakTarget.get() ?: return
        target.onCameraAndReadExternalPermissionDenied()
    }

    override fun grant() {
        val target = weakTarget.get() ?: return
        target.onCameraPermissionGotWithRequest(intent, requestCode)
    }
}
