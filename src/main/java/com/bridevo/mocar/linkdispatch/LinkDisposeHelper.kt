/*
 * Turns a path string into a Single of LinkDisposeResult, which pairs a LinkDispatchCode with an
 * optional Intent. Empty paths fail with an argument error. http and https URLs become a web
 * intent. xinte URIs are routed by host, and other paths may be retried once with the scheme
 * prefixed when compatDeepLink is set.
 */
package com.bridevo.mocar.linkdispatch

import android.content.Intent
import android.net.Uri
import android.webkit.URLUtil
import com.bridevo.mocar.linkdispatch.DeepLinkParameter.HOST_ACTION
import com.bridevo.mocar.linkdispatch.DeepLinkParameter.HOST_HOME
import com.bridevo.mocar.linkdispatch.DeepLinkParameter.SCHEME_ZALLEREX
import com.bridevo.mocar.linkdispatch.DeepLinkParameter.SCHEME_ZALLEREX_All
import com.bridevo.mocar.linkdispatch.LinkDispatchCode.LINK_ERROR_ARGUMENT
import com.bridevo.mocar.linkdispatch.LinkDispatchCode.LINK_ERROR_UNSUPPORT
import com.bridevo.mocar.linkdispatch.LinkDispatchCode.LINK_OK
import io.reactivex.Single

object LinkDisposeHelper {

    data class LinkDisposeResult(val code: Int, val intent: Intent?)

    fun disposeLink(
            path: String,
            title: String = "",
            compatDeepLink: Boolean = false,
            appendLanguagePath: Boolean = false,
            urlAction: ((url: String, title: String) -> Intent?)? = null
    ): Single<LinkDisposeResult> {
        /**
         * Every Single.just result here is computed eagerly at call time, not at subscription.
         */
        return if (path.isEmpty()) Single.just(LinkDisposeResult(LINK_ERROR_ARGUMENT, null))
        else Uri.parse(path).run {
            //http or https
            if (URLUtil.isNetworkUrl(path)) Single.just(LinkDisposeResult(LINK_OK, createUrlIntent(path, title, appendLanguagePath, urlAction)))
            else if (scheme == SCHEME_ZALLEREX) when (host) {
                // Action URIs are delegated to ZallerexActionDispose, and its Single is returned
                // as is.
                HOST_ACTION -> ZallerexActionDispose.dispatchActionURI(this)
                HOST_HOME -> Single.just(LinkDisposeResult(LINK_OK, Intent(Intent.ACTION_VIEW, Uri.parse(path))))
                else -> Single.just(LinkDisposeResult(LINK_ERROR_UNSUPPORT, null))
            } else if (compatDeepLink) {
                disposeLink(SCHEME_ZALLEREX_All + path, title,false, appendLanguagePath,  urlAction)
            } else Single.just(LinkDisposeResult(LINK_ERROR_UNSUPPORT, null))
        }
    }

    /**
     * A non-null result from urlAction wins; if urlAction is absent or returns null, webViewIntent
     * is used, receiving appendLanguagePath as its addConfigCity flag.
     */
    fun createUrlIntent(path: String, title: String, appendLanguagePath: Boolean = false, urlAction: ((url: String, title: String) -> Intent?)?): Intent {
        return urlAction?.invoke(path, title) ?: webViewIntent(path, title, appendLanguagePath)
    }

}
