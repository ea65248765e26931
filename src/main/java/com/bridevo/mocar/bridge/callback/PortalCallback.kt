/*
 * Receives a result as a numeric code, an optional message and optional data.
 */
package com.bridevo.mocar.bridge.callback

interface PortalCallback {

    fun callback(code: Int, msg: String?, data: String?)
}
