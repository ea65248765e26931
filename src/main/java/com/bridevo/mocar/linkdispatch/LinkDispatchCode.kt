/*
 * Link dispatch result codes: zero means success, negatives mark failures.
 */
package com.bridevo.mocar.linkdispatch

object LinkDispatchCode {
    const val LINK_OK = 0
    const val LINK_ERROR_SEND = -1
    const val LINK_ERROR_ACTION_DATA = -2
    const val LINK_ERROR_UNSUPPORT = -3
    const val LINK_ERROR_ARGUMENT = -4
}
