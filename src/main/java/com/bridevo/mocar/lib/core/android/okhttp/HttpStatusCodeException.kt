/*
 * IOException that carries the URL, HTTP status code and optional body, and also joins them into
 * its message.
 */
package com.bridevo.mocar.lib.core.android.okhttp

import java.io.IOException

import kotlin.jvm.JvmField

class HttpStatusCodeException(@field:JvmField val url: String, @field:JvmField val code: Int, @field:JvmField val body: String?) : IOException("$url, Status code $code, $body")
