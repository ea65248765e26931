/*
 * Small string and list helpers.
 */
package com.bridevo.mocar.lib.core.android

/**
 * Blank input such as "  " becomes null; any other string comes back untrimmed.
 */
fun String.emptyToNull() = if (trim().isEmpty()) null else this

fun <T> List<List<T>>.flatten(): List<T> = flatMap { it }
