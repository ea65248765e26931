/*
 * Bridge handler contract: handle gets raw data and a reply callback.
 */
package com.bridevo.mocar.bridge.porthandler

import com.bridevo.mocar.bridge.callback.PortalCallback

interface PortalHandler {
    val callback: PortalCallback?

    fun handle(data: String?, portalCallback: PortalCallback?)
}
