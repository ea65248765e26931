/*
 * Handles menu removal by replying success at once, storing the callback for later reads and then
 * asking the web layer to run "menu.remove"; the request body is ignored.
 */
package com.bridevo.mocar.bridge.porthandler

import com.bridevo.mocar.bridge.callback.PortalCallback
import com.bridevo.mocar.bridge.input.PortalOutput
import com.bridevo.mocar.web.WebCallback

class MenuRemovePortHandler(private val webCallback: WebCallback) : PortalHandler {
    private var portalCallback: PortalCallback? = null

    override val callback: PortalCallback?
        get() = portalCallback

    override fun handle(data: String?, portalCallback: PortalCallback?) {
        // The OK reply goes out before the web layer runs, so it never reflects that step's
        // outcome.
        portalCallback?.callback(PortalOutput.Code.OK, "success", null)
        this.portalCallback = portalCallback
        webCallback.callBack(WEB_BIND_REMOVE_MENU, portalCallback, null)
    }

    companion object {
        private const val WEB_BIND_REMOVE_MENU = "menu.remove"
    }
}
