/*
 * BaseWebView implements it, and showProgress treats the value 100 as load complete.
 */
package com.bridevo.mocar.web

interface IChromeClientProgressListener {
    fun onProgressChange(value: Int)
}
