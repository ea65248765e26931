/*
 * Builds OkHttp form bodies or string maps from alternating key and value arguments, skipping any
 * pair whose key or stringified value is null or empty.
 */
package com.bridevo.mocar.lib.core.android.okhttp

import android.text.TextUtils

import okhttp3.FormBody

fun formBodyOf(vararg keyAndValues: Any?): FormBody {
    // The assert only runs when JVM assertions are enabled; otherwise size / 2 silently drops a
    // trailing unpaired key.
    assert(keyAndValues.size % 2 == 0)
    return FormBody.Builder().apply {
        for (i in 0 until keyAndValues.size / 2) {
            val key = keyAndValues[i * 2] as String
            val value = keyAndValues[i * 2 + 1]?.toString()
            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                add(key, value!!)
            }
        }
    }.build()
}

fun paramsOf(vararg keyAndValues: Any?): Map<String, String> {
    // When any argument is a Pair, every argument is flattened as one, so paramsOf("a" to 1)
    // becomes paramsOf("a", 1).
    if (keyAndValues.any { it is Pair<*, *> }) return paramsOf(*keyAndValues.flatMap { (it as Pair<*, *>).toList() }.toTypedArray())
    assert(keyAndValues.size % 2 == 0)
    return mutableMapOf<String, String>().apply {
        for (i in 0 until keyAndValues.size / 2) {
            val key = keyAndValues[i * 2] as String
            val value = keyAndValues[i * 2 + 1]?.toString()
            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                put(key, value!!)
            }
        }
    }
}
