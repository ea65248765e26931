/*
 * Searches values linearly for the first constant whose value equals the parsed number; default
 * doubles as empty.
 */
package org.zaldafen.kotlinparsergenerator

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser

/** Reads the int value into the constant that has it; an unknown value reads as default. */
open class IntEnumJsonAdapter<T>(private val values: Array<T>, private val default: T) : JsonAdapter<T>()
        where T : Enum<T>, T : IntEnum {
    override val empty: T
        get() = default

    override fun parse(jp: JsonParser): T {
        // JSON null reads as default; text that is no number reads as 0 through intAdapter and
        // then matches any constant whose value is 0.
        val v = JsonAdapter.intAdapter.nullAdapter().parse(jp) ?: return default
        return values.firstOrNull { it.value == v } ?: default
    }

    override fun serialize(t: T, jg: JsonGenerator, forFieldValue: Boolean) = jg.writeNumber(t.value)
}
