/*
 * A single-method callback taking a code, an optional PortalCallback and any object.
 */
package com.bridevo.mocar.web

import com.bridevo.mocar.bridge.callback.PortalCallback

interface WebCallback {

    fun callBack(code: String, portalCallback: PortalCallback?, obj: Any?)
}
