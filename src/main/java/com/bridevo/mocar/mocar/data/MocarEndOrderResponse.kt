/*
 * Wraps one MocarEndOrderData under a single "data" key and converts the wrapper to and from JSON.
 * parse scans the outer object and hands the parser to MocarEndOrderData.parse at "data".
 * serializeFields writes the key and then delegates the value to MocarEndOrderData.serialize, so
 * the nested format is defined in one place.
 */
package com.bridevo.mocar.mocar.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import org.zaldafen.kotlinparsergenerator.JsonAdapterGlobalConfig
import org.zaldafen.kotlinparsergenerator.ObjectJsonAdapter
import java.io.IOException
import java.io.Serializable

data class MocarEndOrderResponse(
        @JvmField val data: MocarEndOrderData
) : Serializable {
    companion object : ObjectJsonAdapter<MocarEndOrderResponse>() {
        override val empty = MocarEndOrderResponse(MocarEndOrderData.empty)

        @Throws(IOException::class)
        override fun parse(jp: JsonParser): MocarEndOrderResponse =
                if (jp.currentToken != JsonToken.START_OBJECT) {
                    jp.skipChildren()
                    empty
                } else {
                    // A body without a "data" key keeps MocarEndOrderData.empty instead of null.
                    var data: MocarEndOrderData = MocarEndOrderData.empty
                    while (jp.nextToken() != JsonToken.END_OBJECT) {
                        val fieldName = jp.currentName
                        // Puts the parser on the value's first token. The nested parse needs
                        // START_OBJECT there, and any other value gives empty data.
                        jp.nextToken()
                        when (fieldName) {
                            "data" -> data = MocarEndOrderData.parse(jp)
                            else -> JsonAdapterGlobalConfig.logUnknownField(fieldName, MocarEndOrderResponse)
                        }
                        // After a nested parse the parser already sits on that object's
                        // END_OBJECT, so this only consumes values of unknown fields that are
                        // objects or arrays.
                        jp.skipChildren()
                    }
                    MocarEndOrderResponse(data)
                }

        @Throws(IOException::class)
        override fun serializeFields(t: MocarEndOrderResponse, jg: JsonGenerator) {
            // The key has to be written before the nested value so that the generator pairs them.
            jg.writeFieldName("data")
            MocarEndOrderData.serialize(t.data, jg, true)
        }

    }
}
