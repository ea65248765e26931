/*
 * Reports a payment outcome: a type, whether it succeeded, and an untyped payload.
 */
package com.bridevo.mocar.bridge.callback

interface WebPayListener {

    fun payCall(type: Int, succeed: Boolean, `object`: Any?)
}
