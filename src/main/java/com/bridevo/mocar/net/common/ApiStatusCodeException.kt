package com.bridevo.mocar.net.common

import com.bridevo.mocar.data.WarnMessage

/**
 * An exception indicating that the API request responded with an error status code.
 */
class ApiStatusCodeException(
    @JvmField val code: Int,
    @JvmField val apiMessage: String?,
    @JvmField val warnMessages: List<WarnMessage>,
    val request: String,
    val body: String? = null
) : ApiException("API error code $code: $apiMessage, on request $request") {

    /**
     * Builds an exception with no warnings and an empty request string.
     */
    constructor(code: Int, apiMessage: String?) : this(code, apiMessage, emptyList(), "")

    /**
     * Only 502 and 404 count here; other 5xx codes return false.
     */
    fun isServerError(): Boolean {
        return code == ApiService.Code.ERROR_SERVER_ISSUE || code == ApiService.Code.ERROR_SERVICE_UNAVAILABLE
    }
}
