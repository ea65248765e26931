/*
 * Holds an OperationConfig read from the "object" key of a JSON object, with a companion that
 * parses and writes it through Jackson streaming calls. parse steps field by field, hands that key
 * to OperationConfig.parse and logs any other key. When the key is missing, it keeps
 * OperationConfig.empty. serializeFields writes the same key back.
 */
package com.bridevo.mocar.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable
import kotlin.jvm.JvmField
import org.zaldafen.kotlinparsergenerator.JsonAdapterGlobalConfig
import org.zaldafen.kotlinparsergenerator.ObjectJsonAdapter

data class OperationConfigResponse(
    @JvmField
    val data: OperationConfig
) : Serializable {
    companion object : ObjectJsonAdapter<OperationConfigResponse>() {
        private val emptyResponse: OperationConfigResponse =
            OperationConfigResponse(OperationConfig.empty)

        override val empty: OperationConfigResponse
            get() = emptyResponse
        override fun parse(jp: JsonParser): OperationConfigResponse {
            // Precondition: the parser already sits on the value's first token. A null, a scalar
            // or an array is skipped whole, and the shared empty instance is returned.
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return empty
            }

            var data: OperationConfig = OperationConfig.empty
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                jp.nextToken()
                when (fieldName) {
                    "object" -> data = OperationConfig.parse(jp)

                    else -> JsonAdapterGlobalConfig.logUnknownField(fieldName, this)
                }
                jp.skipChildren()
            }
            return OperationConfigResponse(data)
        }

        override fun serializeFields(t: OperationConfigResponse, jg: JsonGenerator) {

            jg.writeFieldName("object")
            OperationConfig.serialize(t.data, jg, true)

        }
    }
}
