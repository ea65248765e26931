/*
 * Hands out a new, empty HttpRequest on each call to getHttpsRequest.
 */
package com.bridevo.mocar.net.network.restClient

import android.content.Context

class HttpRequestManager {
    companion object {
        @JvmStatic
        fun getHttpsRequest(androidApp: Context): HttpRequest {
            return HttpRequest()
        }
    }
}
