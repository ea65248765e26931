/*
 * Asks the WebCallback to run the "close" action, passing the caller's callback and true; with no
 * WebCallback supplied, nothing happens and the callback is never invoked.
 */
package com.bridevo.mocar.bridge.porthandler

import android.app.Activity
import com.bridevo.mocar.bridge.callback.PortalCallback
import com.bridevo.mocar.web.WebCallback

/**
 * close porthandler
 *
 */
class ClosePortalHandler(activity: Activity,private val webCallback: WebCallback? = null) : PortalHandler {

    override var callback: PortalCallback? = null

    override fun handle(data: String?, callback: PortalCallback?) {
        this.callback = callback
        webCallback?.callBack("close",callback,true)
    }
}
