/*
 * Activity-side link entry points. dispatchDeepLink acts on a Uri directly: xinte URIs are routed
 * by host to a view intent, the action dispatcher or the bridge callback. Any other scheme
 * launches a view intent. Launch exceptions are logged, not thrown. dispatchLink runs
 * LinkDisposeHelper synchronously and starts the resulting intent.
 */
@file:JvmName("LinkDisposeHelperKt")

package com.bridevo.mocar.linkdispatch

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.bridevo.mocar.lib.core.android.app.androidApp
import com.bridevo.mocar.linkdispatch.DeepLinkParameter.HOST_ACTION
import com.bridevo.mocar.linkdispatch.DeepLinkParameter.HOST_BRIDGE
import com.bridevo.mocar.linkdispatch.DeepLinkParameter.HOST_HOME
import com.bridevo.mocar.linkdispatch.DeepLinkParameter.SCHEME_ZALLEREX
import com.bridevo.mocar.linkdispatch.LinkDispatchCode.LINK_OK
import com.bridevo.mocar.web.BaseWebViewActivity

fun Activity.dispatchDeepLink(uri: Uri, bridge: ((Uri) -> Unit)?) {
    // A null bridge silently drops bridge links, and unknown xinte hosts are ignored.
    if (SCHEME_ZALLEREX == uri.scheme) {
        //Dispatch deep link to host
        when (uri.host) {
            HOST_HOME -> {
                try {
                    // If no activity resolves the intent, the exception is caught and logged here.
                    startActivity(Intent(Intent.ACTION_VIEW, uri))
                } catch (e: Exception) {
                    androidApp.printError(e)
                }
            }
            // Subscribing sends the WeChat request; failures are only logged.
            HOST_ACTION -> ZallerexActionDispose.dispatchActionURI(uri).subscribe({}, { androidApp.printError(it) })
            //DO bridge.
            HOST_BRIDGE -> bridge?.invoke(uri)
            else -> Unit
        }
    } else {
        try {
            startActivity(Intent(Intent.ACTION_VIEW, uri))
        } catch (e: Exception) {
            androidApp.printError(e)
        }
    }
}

/**
 * blockingGet blocks the calling thread until the Single finishes, and an error it emits is
 * rethrown rather than turned into false. The result is true whenever the code is LINK_OK and
 * startActivity does not throw, even when the intent is null.
 */
fun Activity.dispatchLink(path: String, title: String = "", compat: Boolean = false, appendLanguagePath: Boolean = false, urlAction: ((url: String, title: String) -> Intent?)? = null) =
        LinkDisposeHelper.disposeLink(path, title, compat, appendLanguagePath, urlAction).blockingGet()
                .takeIf { it.code == LINK_OK }
                ?.run {
                    try {
                        intent?.let { startActivity(it) }
                        true
                    } catch (e: Exception) {
                        false
                    }
                } ?: false

fun webViewIntent(url: String, title: String?, addConfigCity: Boolean): Intent {
    var action = url
    Uri.parse(action).run {
        if (addConfigCity && action.endsWith("/")) {
            action += "/"
        }
    }
    // The page intent is built by BaseWebViewActivity.newIntent from the title and url.
    return BaseWebViewActivity.newIntent(title, url)
}
