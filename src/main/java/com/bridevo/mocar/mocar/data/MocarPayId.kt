/*
 * Wraps a single payment identifier string and lets its companion adapter write it to and read it
 * from a JSON object whose only known key is "data". Parsing walks the object field by field and
 * keeps an empty identifier when the input is not an object or lacks that key.
 */
package com.bridevo.mocar.mocar.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable
import org.zaldafen.kotlinparsergenerator.JsonAdapterGlobalConfig
import org.zaldafen.kotlinparsergenerator.ObjectJsonAdapter

/**
 * 支付ID
 */
data class MocarPayId(
    @JvmField
    val payId: String
) : Serializable {
    companion object : ObjectJsonAdapter<MocarPayId>() {
        override val empty = MocarPayId("")

        override fun serializeFields(t: MocarPayId, jg: JsonGenerator) {
            // The JSON key is "data" rather than the property name, and parse reads back the same
            // key.
            jg.writeStringField("data", t.payId)
        }

        override fun parse(jp: JsonParser): MocarPayId {
            // anything but an object yields the empty value
            if (jp.currentToken !== JsonToken.START_OBJECT) {
                jp.skipChildren()
                return empty
            }
            var payId = ""

            // fields loop
            while (jp.nextToken() !== JsonToken.END_OBJECT) {
                val fieldname = jp.currentName
                jp.nextToken() // move to value, or START_OBJECT/START_ARRAY
                when (fieldname) {
                    "data" -> {
                        // A null, object or array value gives the empty string, while a number or
                        // boolean is turned into its text.
                        payId = jp.getValueAsString("")
                    }
                    else -> {
                        JsonAdapterGlobalConfig.logUnknownField(fieldname, MocarPayId)
                    }
                }
                jp.skipChildren()
            }

            // construction
            return MocarPayId(payId = payId)
        }
    }
}
