/*
 * Captures a reified type argument in an anonymous TypeToken subclass, giving Gson the full
 * generic Type so JSON can be parsed into generic types.
 */
package com.bridevo.common.util

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

private inline fun <reified T: Any> genericType() = object : TypeToken<T>() {}.type
private inline fun <reified T> Gson.fromJsonString(
        json: String?): T {
    return fromJson(json, object : TypeToken<T>() {

    }.getType())
}
