/*
 * Delivers a PortalOutput result to the callback named by a string.
 */
package com.bridevo.mocar.bridge.callback

import com.bridevo.mocar.bridge.input.PortalOutput

interface WormHoleCallback {

    fun call(callback: String, output: PortalOutput)
}
