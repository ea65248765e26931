/*
 * Models an upload reply holding an integer code, an optional integer data and a message. Its
 * companion adapter reads and writes the JSON keys code, data and message. Parsing starts from
 * zero, null and empty-string defaults and overwrites only the keys that appear.
 */
package com.bridevo.mocar.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable
import kotlin.jvm.JvmField
import org.zaldafen.kotlinparsergenerator.JsonAdapter
import org.zaldafen.kotlinparsergenerator.JsonAdapterGlobalConfig
import org.zaldafen.kotlinparsergenerator.ObjectJsonAdapter

data class UploadResponse(
    @JvmField
    val code: Int,
    @JvmField
    val data: Int?,
    @JvmField
    val message: String
) : Serializable {

    companion object : ObjectJsonAdapter<UploadResponse>() {
        override val empty: UploadResponse = UploadResponse(0, null, "")

        override fun parse(jp: JsonParser): UploadResponse {
            return if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                empty
            } else {
                var code = 0
                // Stays null when the data key is absent, unlike code, which falls back to 0.
                var data: Int? = null
                var message = ""
                while (jp.nextToken() != JsonToken.END_OBJECT) {
                    val fieldName = jp.currentName
                    jp.nextToken()
                    when (fieldName) {
                        "code" -> code = jp.valueAsInt
                        "data" -> data = JsonAdapter.intAdapter.nullAdapter().parse(jp)
                        "message" -> message = jp.getValueAsString("")
                        else -> JsonAdapterGlobalConfig.logUnknownField(fieldName, this)
                    }
                    jp.skipChildren()
                }
                UploadResponse(code, data, message)
            }
        }

        override fun serializeFields(t: UploadResponse, jg: JsonGenerator) {
            jg.writeNumberField("code", t.code)
            // Omits the data key entirely when data is null. Parsing that output leaves data null
            // again, so the value survives a round trip.
            if (t.data != null) {
                jg.writeFieldName("data")
                JsonAdapter.intAdapter.serialize(t.data, jg, true)
            }
            jg.writeStringField("message", t.message)
        }
    }
}
