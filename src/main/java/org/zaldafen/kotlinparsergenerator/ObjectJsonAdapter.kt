/*
 * Base for object adapters: serialize wraps serializeFields in start and end object only when
 * forFieldValue is true, so with false the fields join an object the caller already opened.
 */
package org.zaldafen.kotlinparsergenerator

import com.fasterxml.jackson.core.JsonGenerator

/**
 * Adapter of a JSON object. Subclasses read the fields in parse and write them in serializeFields;
 * the braces are written here.
 */
abstract class ObjectJsonAdapter<T> : JsonAdapter<T>() {
    abstract fun serializeFields(t: T, jg: JsonGenerator)

    override fun serialize(t: T, jg: JsonGenerator, forFieldValue: Boolean) {
        if (forFieldValue) jg.writeStartObject()
        serializeFields(t, jg)
        if (forFieldValue) jg.writeEndObject()
    }
}
