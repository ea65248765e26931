/*
 * Pairs a result with its URL; only status 200 counts as success.
 */
package com.bridevo.mocar.net.network.restClient

data class StringResponse(val result: StringResult, var requestUrl: String) {

    val isSuccess: Boolean
        get() = result.statusCode == 200

}
