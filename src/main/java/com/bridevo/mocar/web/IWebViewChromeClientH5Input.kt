/*
 * Hands file-chooser requests to the host, which answers with the chosen Uris through the supplied
 * ValueCallback.
 */
package com.bridevo.mocar.web

import android.net.Uri
import android.webkit.ValueCallback

interface IWebViewChromeClientH5Input {
    fun openFileChooser(uploadMsg: ValueCallback<Uri>, acceptType: String, capture: String)
    fun onShowFileChooser(
            filePathCallback: ValueCallback<Array<Uri>>,
            acceptType: String?)
}
