/*
 * Wraps a JsonAdapter so that an Optional is written as an object whose single field "some" holds
 * the inner value, and None as an object without that field. parse walks the object's fields up to
 * END_OBJECT, hands "some" to the inner adapter and logs any other name. serialize writes the
 * field only for a present value.
 */
package com.bridevo.mocar.lib.core.android.jsonadapter

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import com.gojuno.koptional.None
import com.gojuno.koptional.Optional
import com.gojuno.koptional.Some
import org.zaldafen.kotlinparsergenerator.JsonAdapter
import org.zaldafen.kotlinparsergenerator.JsonAdapterGlobalConfig

fun <T : Any> JsonAdapter<T>.optionalAdapter(): JsonAdapter<Optional<T>> = optionalAdapterOf(this)

fun <T : Any> optionalAdapterOf(org1: JsonAdapter<T>): JsonAdapter<Optional<T>> {
    return object : JsonAdapter<Optional<T>>() {
        override val empty: Optional<T> = None

        override fun parse(jp: JsonParser): Optional<T> {
            // Any non-object token, such as JSON null or a number, is skipped whole and read as
            // None.
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return empty
            }

            var some: T? = null
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                jp.nextToken()
                when (fieldName) {
                    "some" -> {
                        some = org1.parse(jp)
                    }
                    else -> JsonAdapterGlobalConfig.logUnknownField(fieldName, this)
                }
                // For an unknown field this skips a nested object or array value, so the next
                // nextToken lands on a field name or the closing brace; on a scalar it does
                // nothing.
                jp.skipChildren()
            }

            // {"some":5} gives Some(5), while {} or an inner parse that returns null gives None; a
            // repeated "some" keeps the last value.
            return some?.let { Some(it) } ?: None
        }

        override fun serialize(t: Optional<T>, jg: JsonGenerator, writeStartEndObject: Boolean) {
            if (writeStartEndObject)
                jg.writeStartObject()
            // some
            if (t != None) {
                jg.writeFieldName("some")
                // Safe to unwrap here, because t is known not to be None.
                val o = t.toNullable()!!
                org1.serialize(o, jg, true)
            }
            if (writeStartEndObject)
                jg.writeEndObject()
        }
    }
}
