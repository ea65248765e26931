package com.bridevo.mocar.lib.core.android.app

/**
 * Http session url and content.
 */
data class HttpSession(
    val url: String,
    val content: String
)
