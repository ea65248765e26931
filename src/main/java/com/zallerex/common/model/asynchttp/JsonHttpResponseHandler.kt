/*
 * Builds on the text handler by parsing the successful body as a JSON object, while the failure
 * path still delivers text.
 */
package com.zallerex.common.model.asynchttp

import okhttp3.Headers

import org.json.JSONObject

abstract class JsonHttpResponseHandler : TextHttpResponseHandler() {

    override fun onSuccess(statusCode: Int, headers: Headers?, responseString: String) {
        val jsonObject = parseResponse(responseString)
        onSuccess(statusCode, headers, jsonObject)
    }

    /**
     * A parse error is printed and null is returned, so invalid JSON reaches the subclass as a
     * null object instead of an exception.
     */
    private fun parseResponse(responseString: String): JSONObject? {
        var j: JSONObject? = null
        try {
            j = JSONObject(responseString)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return j
    }

    abstract fun onSuccess(statusCode: Int, headers: Headers?, jsonObject: JSONObject?)
}
