/*
 * Holds a response's status code, optional message and warnings, and converts them to and from
 * JSON through its companion adapter. `parse` walks one object's fields, delegating `message` to
 * `nullOrNonEmptyString` and `warnMessages` to `WarnMessage`'s array adapter. `serializeFields`
 * writes the same three keys back.
 */
package com.bridevo.mocar.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable
import org.zaldafen.kotlinparsergenerator.JsonAdapterGlobalConfig
import org.zaldafen.kotlinparsergenerator.ObjectJsonAdapter

data class BaseResponse(
        @JvmField val code: Int,
        @JvmField val message: String?,
        @JvmField val warnMessages: List<WarnMessage>
) : Serializable {

    companion object : ObjectJsonAdapter<BaseResponse>() {

        /**
         * Code 0, null message and no warnings; returned whenever the input is not a JSON object.
         */
        override val empty = BaseResponse(0, null, emptyList())

        override fun parse(jp: JsonParser): BaseResponse {
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return empty
            } else {
                var code = 0
                var message: String? = null
                var warnMessages: List<WarnMessage> = emptyList()
                while (jp.nextToken() != JsonToken.END_OBJECT) {
                    val fieldName = jp.currentName
                    // Advances from the field name to its value token, which the readers below and
                    // `skipChildren` expect.
                    jp.nextToken()
                    when (fieldName) {
                        "code" -> code = jp.valueAsInt
                        "message" -> message = nullOrNonEmptyString.parse(jp)
                        "warnMessages" -> warnMessages = WarnMessage.arrayAdapter().parse(jp)
                        else -> JsonAdapterGlobalConfig.logUnknownField(fieldName, this)
                    }
                    // For an unknown field holding an object or array, this jumps past its
                    // contents so the next `nextToken` lands on a field name.
                    jp.skipChildren()
                }
                // Fields absent from the input keep their defaults: 0, null and an empty list.
                return BaseResponse(code, message, warnMessages)
            }
        }

        override fun serializeFields(t: BaseResponse, jg: JsonGenerator) {
            jg.writeNumberField("code", t.code)
            jg.writeFieldName("message")
            nullOrNonEmptyString.serialize(t.message, jg, true)
            jg.writeFieldName("warnMessages")
            WarnMessage.arrayAdapter().serialize(t.warnMessages, jg, true)
        }
    }
}
