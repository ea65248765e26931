/*
 * Base callback contract for HTTP responses: raw-byte success and failure callbacks plus optional
 * start and finish hooks. It exposes UTF-8 as the decoding charset and a byte-order-mark constant
 * for subclasses that turn bodies into text.
 */
package com.zallerex.common.model.asynchttp

import java.nio.charset.Charset

import okhttp3.Headers

abstract class AsyncHttpResponseHandler {

    abstract fun onSuccess(statusCode: Int, headers: Headers?, responseBody: ByteArray, requestUrl: String)
    abstract fun onFailure(statusCode: Int, headers: Headers?, responseBody: ByteArray, error: Throwable)
    open fun onStart() {}
    open fun onFinish() {}

    protected fun charset(): Charset = UTF_8

    companion object {
        val UTF_8 = Charset.forName("UTF-8")
        var UTF8_BOM = "\uFEFF"
            private set
    }

}
