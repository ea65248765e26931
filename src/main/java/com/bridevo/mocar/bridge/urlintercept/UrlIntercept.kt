/*
 * Contract for tracking a web view's current URL, finished loads and back presses.
 */
package com.bridevo.mocar.bridge.urlintercept

import com.bridevo.mocar.web.BaseWebView

interface UrlIntercept {

    fun setCurrentUrl(url: String)

    fun onPageFinish(view: BaseWebView, url: String)

    fun onBackPressed(view: BaseWebView?): Boolean

}
