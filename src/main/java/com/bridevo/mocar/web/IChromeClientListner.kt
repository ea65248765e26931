/*
 * Receives a page title string, registered on BaseWebView through registerChromeClient.
 */
package com.bridevo.mocar.web

interface IChromeClientListner {
    fun onReceivedTitle(chromeTitle: String?)
}
