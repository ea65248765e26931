/*
 * Keeps a custom back history for network pages whose URL contains a `CAN_GO_BACK_SETS` fragment.
 * `onPageFinish` pushes only the first finished load per fragment, and `hadLoadUrlMap` blocks
 * repeats until that entry is popped. `setCurrentUrl` must be kept up to date so `onBackPressed`
 * can skip entries matching the page shown now.
 */
package com.bridevo.mocar.bridge.urlintercept

import android.webkit.URLUtil
import com.bridevo.mocar.web.BaseWebView
import java.util.HashMap
import java.util.Stack

class XinteUrlIntercept : UrlIntercept {

    private val goBackUrlStack = Stack<String>()

    private val hadLoadUrlMap = HashMap<String, String>()

    companion object {
        private val CAN_GO_BACK_SETS = hashSetOf("h5/car_cost_detail/", "h5/track/")
    }

    /**
     * Returns the first fragment that `destUrl` contains, or null; `destUrl` must be non-null
     * because of the `!!`.
     */
    private fun isContain(destUrl: String?, collection: Collection<String>): String? {
        for (url in collection) {
            if (destUrl!!.contains(url)) {
                return url
            }
        }
        return null
    }

    override fun onPageFinish(view: BaseWebView, url: String) {
        val aliasUrl = isContain(url, CAN_GO_BACK_SETS)
        if ((aliasUrl != null) && (URLUtil.isNetworkUrl(url)) && (hadLoadUrlMap[aliasUrl] == null)) {
            hadLoadUrlMap[aliasUrl] = url
            goBackUrlStack.push(url)
        }
    }

    private var currentUrl: String? = null

    override fun onBackPressed(webView: BaseWebView?): Boolean {
        if (goBackUrlStack.size > 0) {
            val url = goBackUrlStack.pop()
            val aliasUrl = isContain(url, CAN_GO_BACK_SETS)
            aliasUrl?.let { hadLoadUrlMap.remove(it) }
            val currentUrl = isContain(currentUrl, CAN_GO_BACK_SETS)
            // 相同条件的地址 直接出栈，不加载
            if (aliasUrl == currentUrl) {
                return onBackPressed(webView)
            }
            webView?.loadUrl(url)
            return true
        }
        // False leaves the back press to the caller.
        return false
    }

    override fun setCurrentUrl(url: String) {
        currentUrl = url
    }

}
