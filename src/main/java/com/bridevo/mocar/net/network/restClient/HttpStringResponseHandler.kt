/*
 * Callback base for string responses; each hook is an optional no-op override.
 */
package com.bridevo.mocar.net.network.restClient

abstract class HttpStringResponseHandler {
    open fun onStart(){}
    open fun onFinish(){}
    open fun onSuccess(response: StringResponse?){}
    open fun onFailure(response: StringResponse?){}
}
