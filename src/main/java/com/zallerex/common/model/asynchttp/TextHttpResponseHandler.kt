/*
 * Turns raw response bytes into strings before calling string-based callbacks. The body is decoded
 * with the charset from the base class, and one leading byte order mark is removed. A null result
 * is passed on as an empty string, so subclasses never receive null text.
 */
package com.zallerex.common.model.asynchttp

import java.io.UnsupportedEncodingException

import okhttp3.Headers

abstract class TextHttpResponseHandler : AsyncHttpResponseHandler() {

    abstract fun onSuccess(statusCode: Int, headers: Headers?, responseString: String)
    abstract fun onFailure(statusCode: Int, headers: Headers?, responseString: String, throwable: Throwable)

    private fun getResponseString(stringBytes: ByteArray?): String? {
        var result: String? = null
        try {
            if (stringBytes == null) {
                return null
            }

            result = String(stringBytes, charset())
            // strip a leading byte order mark
            if (result != null && result.startsWith(UTF8_BOM)) {
                result = result.substring(1)
            }
        }catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }

        return result
    }

    /**
     * The request URL is not passed on, so string-based subclasses do not see it.
     */
    override fun onSuccess(statusCode: Int, headers: Headers?, responseBody: ByteArray, requestUrl: String) {

        val responseString = getResponseString(responseBody)
        // A null decode result is turned into "" here.
        onSuccess(statusCode, headers, responseString ?: "")
    }

    override fun onFailure(statusCode: Int, headers: Headers?, responseBody: ByteArray, error: Throwable) {
        val responseString = getResponseString(responseBody)
        onFailure(statusCode, headers, responseString ?: "", error)
    }
}
