package com.bridevo.mocar.lib.core.android.app

/**
 * Returns the receiver when the app language is Chinese, otherwise [str].
 */
infix fun String.div(str: String): String = if (androidApp.language.startsWith("zh")) this else str
