/*
 * Wraps one TosInfo under the JSON key data and hands the nested object to TosInfo's adapter for
 * both parsing and serializing. A non-object input, or an object without a data key, leaves
 * TosInfo.empty in place.
 */
package com.bridevo.mocar.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable
import kotlin.jvm.JvmField
import org.zaldafen.kotlinparsergenerator.JsonAdapterGlobalConfig
import org.zaldafen.kotlinparsergenerator.ObjectJsonAdapter

data class TosInfoResponse(
    @JvmField
    val data: TosInfo,
) : Serializable {

    companion object : ObjectJsonAdapter<TosInfoResponse>() {
        override val empty: TosInfoResponse = TosInfoResponse(TosInfo.empty)

        override fun parse(jp: JsonParser): TosInfoResponse {
            return if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                empty
            } else {
                // Stays TosInfo.empty when no data key appears.
                var data = TosInfo.empty
                while (jp.nextToken() != JsonToken.END_OBJECT) {
                    val fieldName = jp.currentName
                    jp.nextToken()
                    when (fieldName) {
                        "data" -> data = TosInfo.parse(jp)
                        else -> JsonAdapterGlobalConfig.logUnknownField(fieldName, this)
                    }
                    // After TosInfo.parse consumes the nested object, the parser sits on that
                    // object's end token, so this skips nothing there. It matters for unknown keys
                    // holding nested values.
                    jp.skipChildren()
                }
                TosInfoResponse(data)
            }
        }

        override fun serializeFields(t: TosInfoResponse, jg: JsonGenerator) {
            jg.writeFieldName("data")
            TosInfo.serialize(t.data, jg, true)
        }
    }
}
