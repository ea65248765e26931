/*
 * Scheme and host constants matched by the link dispatchers when routing URIs.
 */
package com.bridevo.mocar.linkdispatch

object DeepLinkParameter {
    const val SCHEME_ZALLEREX = "xinte"
    const val SCHEME_ZALLEREX_All = "xinte://"

    const val HOST_BRIDGE = "bridge"
    const val HOST_HOME = "home"
    const val HOST_ACTION = "action"
}
