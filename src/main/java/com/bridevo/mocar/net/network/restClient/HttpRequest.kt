/*
 * Collects a URL and string form parameters; a null value is stored as the text "null".
 */
package com.bridevo.mocar.net.network.restClient

import java.util.HashMap

class HttpRequest {
    var url: String? = null

    internal val params: HashMap<String, String> = hashMapOf()

    fun addParameter(key: String, value: Any?) {
        params[key] = value.toString()
    }
}
