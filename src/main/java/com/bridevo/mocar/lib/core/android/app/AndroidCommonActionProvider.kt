/*
 * Bundles the lifecycle, image-loading, permission and modal-UI providers with methods that start
 * activities, so code can drive a screen through one handle.
 */
package com.bridevo.mocar.lib.core.android.app

import android.content.Intent

interface AndroidCommonActionProvider {

    val lifecycleProvider: AndroidLifecycleProvider

    val imageLoaderProvider: ImageLoaderProvider

    val permissionsProvider: AndroidPermissionsProvider

    val modalUiProvider: AndroidModalUiProvider

    fun startActivity(intent: Intent)

    fun startActivityForResult(intent: Intent, resultcode: Int)
}
