/*
 * Holds the body text and HTTP status code; resultData returns data.
 */
package com.bridevo.mocar.net.network.restClient

import kotlin.jvm.JvmField

data class StringResult(@JvmField val data: String?, @JvmField val statusCode: Int?) {
    val resultData: String?
        get() = data
}
