/*
 * Callbacks for page navigation events, keyed by URL, plus the START and END codes that
 * BaseWebView.changeLoadingState switches on.
 */
package com.bridevo.mocar.web

interface IViewClient {
    object LoadingType{
        const val START=0
        const val END=1
    }
    fun shouldOverrideUrlRequestLoading(url: String?)
    fun shouldOverrideUrlLoading(url: String?)
    fun onPageStarted(url: String?)
    fun onPageFinished(url: String?)
    fun doUpdateVisitedHistory(url: String?)
}
