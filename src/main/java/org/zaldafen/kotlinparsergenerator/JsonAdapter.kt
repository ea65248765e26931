/*
 * Base of a small JSON binding over Jackson's streaming parser and generator. Concrete adapters
 * implement parse(jp) and serialize(t, jg, forFieldValue); parse(String) and serialize(T) create a
 * parser or generator from one shared JsonFactory and call them, while nullAdapter and
 * arrayAdapter wrap an adapter into new ones for nullable values and lists. The companion's scalar
 * adapters skip an object or array found where a scalar is expected and return their default.
 */
package org.zaldafen.kotlinparsergenerator

import com.fasterxml.jackson.core.JsonFactory
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.StringWriter

/**
 * Reads and writes one value of T over Jackson's streaming API.
 *
 * parse(jp) starts with jp on the value's first token and leaves it on the value's last token
 * (END_OBJECT / END_ARRAY for containers), so the caller's next nextToken moves past the value.
 * A value of the wrong shape yields [empty] instead of an error.
 */
abstract class JsonAdapter<T> {
    abstract val empty: T

    abstract fun parse(jp: JsonParser): T

    /**
     * Writes t. For objects, forFieldValue = false writes the fields only and the caller owns the
     * enclosing braces; values that are not objects ignore it.
     */
    abstract fun serialize(t: T, jg: JsonGenerator, forFieldValue: Boolean)

    /** Parses a whole JSON text; an empty text gives [empty]. */
    fun parse(json: String): T = jsonFactory.createParser(json).use { jp ->
        jp.nextToken()
        // The nextToken above puts the fresh parser on the first token, or leaves it null for
        // empty text; only the first value is read, so any trailing text is never looked at.
        parse(jp)
    }

    /** Writes t as a whole JSON text. */
    fun serialize(t: T): String {
        val writer = StringWriter()
        // Closing the generator flushes its buffer into writer, so toString must come after use;
        // forFieldValue true makes objects write their braces.
        jsonFactory.createGenerator(writer).use { jg -> serialize(t, jg, true) }
        return writer.toString()
    }

    /** JSON null (or no value) reads as null and null writes as JSON null. */
    fun nullAdapter(): JsonAdapter<T?> {
        // base keeps the outer adapter, because this inside the object expression means the new
        // one.
        val base = this
        return object : JsonAdapter<T?>() {
            override val empty: T? = null

            /**
             * A null current token and JSON null both read as null; otherwise the parser is handed
             * to base unchanged.
             */
            override fun parse(jp: JsonParser): T? =
                if (jp.currentToken == null || jp.currentToken == JsonToken.VALUE_NULL) null else base.parse(jp)

            override fun serialize(t: T?, jg: JsonGenerator, forFieldValue: Boolean) {
                // In fields-only mode a null writes nothing, since a value cannot be written where
                // a field name is expected.
                if (t != null) base.serialize(t, jg, forFieldValue) else if (forFieldValue) jg.writeNull()
            }
        }
    }

    /** A JSON array of values of T; anything other than an array reads as the empty list. */
    fun arrayAdapter(): JsonAdapter<List<T>> {
        val base = this
        return object : JsonAdapter<List<T>>() {
            override val empty: List<T> = emptyList()

            override fun parse(jp: JsonParser): List<T> {
                // On a non-array, skipChildren moves to the end of an object so the parser stops
                // on the value's last token; on a scalar it stays put.
                if (jp.currentToken != JsonToken.START_ARRAY) {
                    jp.skipChildren()
                    return empty
                }
                val list = mutableListOf<T>()
                // Each nextToken lands on an element's first token or on the closing bracket; e.g.
                // [1,[2],3] with intAdapter gives 1, 0, 3, since [2] is skipped by the scalar
                // rule.
                while (jp.nextToken() != JsonToken.END_ARRAY) {
                    list.add(base.parse(jp))
                    // Ends an element on its last token when its adapter stopped on an opening
                    // token; otherwise it does nothing, as skipChildren only acts on START_OBJECT
                    // and START_ARRAY.
                    jp.skipChildren()
                }
                return list
            }

            override fun serialize(t: List<T>, jg: JsonGenerator, forFieldValue: Boolean) {
                jg.writeStartArray()
                // Elements are always written whole, whatever forFieldValue the caller passed.
                t.forEach { base.serialize(it, jg, true) }
                jg.writeEndArray()
            }
        }
    }

    companion object {
        private val jsonFactory = JsonFactory()

        /** Scalar adapters: a value of another shape is skipped whole and reads as the default. */
        private abstract class ScalarAdapter<T>(override val empty: T) : JsonAdapter<T>() {
            abstract fun read(jp: JsonParser): T

            override fun parse(jp: JsonParser): T {
                if (jp.currentToken == JsonToken.START_OBJECT || jp.currentToken == JsonToken.START_ARRAY) {
                    jp.skipChildren()
                    return empty
                }
                return read(jp)
            }
        }

        @JvmField
        val stringAdapter: JsonAdapter<String> = object : ScalarAdapter<String>("") {
            // Numbers and booleans read as their text, e.g. 12 as "12"; JSON null reads as "".
            override fun read(jp: JsonParser): String = jp.getValueAsString(empty)
            override fun serialize(t: String, jg: JsonGenerator, forFieldValue: Boolean) = jg.writeString(t)
        }

        @JvmField
        val intAdapter: JsonAdapter<Int> = object : ScalarAdapter<Int>(0) {
            // "42" reads as 42, 3.9 as 3 and true as 1; null and text that is no number read as 0.
            override fun read(jp: JsonParser): Int = jp.getValueAsInt(empty)
            override fun serialize(t: Int, jg: JsonGenerator, forFieldValue: Boolean) = jg.writeNumber(t)
        }

        @JvmField
        val longAdapter: JsonAdapter<Long> = object : ScalarAdapter<Long>(0L) {
            override fun read(jp: JsonParser): Long = jp.getValueAsLong(empty)
            override fun serialize(t: Long, jg: JsonGenerator, forFieldValue: Boolean) = jg.writeNumber(t)
        }

        @JvmField
        val doubleAdapter: JsonAdapter<Double> = object : ScalarAdapter<Double>(0.0) {
            override fun read(jp: JsonParser): Double = jp.getValueAsDouble(empty)
            override fun serialize(t: Double, jg: JsonGenerator, forFieldValue: Boolean) = jg.writeNumber(t)
        }

        @JvmField
        val booleanAdapter: JsonAdapter<Boolean> = object : ScalarAdapter<Boolean>(false) {
            // Non-zero integers and the text "true" read as true; other values read as false.
            override fun read(jp: JsonParser): Boolean = jp.getValueAsBoolean(empty)
            override fun serialize(t: Boolean, jg: JsonGenerator, forFieldValue: Boolean) = jg.writeBoolean(t)
        }

        /** Discards whatever value is there; writes JSON null. */
        @JvmField
        val unitAdapter: JsonAdapter<Unit> = object : JsonAdapter<Unit>() {
            override val empty: Unit = Unit

            override fun parse(jp: JsonParser) {
                jp.skipChildren()
            }

            override fun serialize(t: Unit, jg: JsonGenerator, forFieldValue: Boolean) = jg.writeNull()
        }
    }
}
