/*
 * Jackson streaming adapter for {"data": integer}, used as the response of MocarApi.cancelBooking.
 * Fields other than data are logged and skipped. A missing field or input that is not an object
 * yields 0.
 */
package com.bridevo.mocar.mocar.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken

import java.io.Serializable

import org.zaldafen.kotlinparsergenerator.JsonAdapterGlobalConfig
import org.zaldafen.kotlinparsergenerator.ObjectJsonAdapter

data class MocarCancelCountResponse(@JvmField val data: Int): Serializable {
    companion object: ObjectJsonAdapter<MocarCancelCountResponse>() {
        override val empty = MocarCancelCountResponse(0)

        override fun serializeFields(t: MocarCancelCountResponse, jg: JsonGenerator) {
            jg.writeNumberField("data", t.data)
        }

        override fun parse(jp: JsonParser): MocarCancelCountResponse {
            // Input that is not an object, such as a JSON null, is skipped and gives the empty
            // value, whose count is 0.
            return if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                empty
            } else {
                var data = 0
                while (jp.nextToken() != JsonToken.END_OBJECT) {
                    val fieldName = jp.currentName
                    jp.nextToken()  // move to value, or START_OBJECT/START_ARRAY

                    when (fieldName) {
                        "data" -> data = jp.valueAsInt
                        else -> JsonAdapterGlobalConfig.logUnknownField(fieldName, MocarCancelCountResponse)
                    }
                    // After a nested object or array under an unknown key, this moves past its end
                    // so that the loop resumes at the next field name.
                    jp.skipChildren()
                }
                MocarCancelCountResponse(data)
            }
        }
    }
}
