/*
 * Wraps a MocarCarInfo under the key "data" and converts it to and from JSON. parse loops over the
 * outer object's keys, delegates "data" to MocarCarInfo.parse and passes other keys to
 * logUnknownField. serializeFields writes "data" and hands the value to MocarCarInfo.serialize.
 */
package com.bridevo.mocar.mocar.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import org.zaldafen.kotlinparsergenerator.JsonAdapterGlobalConfig
import org.zaldafen.kotlinparsergenerator.ObjectJsonAdapter
import java.io.IOException
import java.io.Serializable

data class MocarIsLocakbleResponse(
        @JvmField val data: MocarCarInfo
) : Serializable {
    companion object : ObjectJsonAdapter<MocarIsLocakbleResponse>() {
        /**
         * Returned when the body is not an object. Its data is MocarCarInfo.empty.
         */
        override val empty = MocarIsLocakbleResponse(MocarCarInfo.empty)

        @Throws(IOException::class)
        override fun parse(jp: JsonParser): MocarIsLocakbleResponse =
                if (jp.currentToken != JsonToken.START_OBJECT) {
                    jp.skipChildren()
                    empty
                } else {
                    // Without a "data" key the result carries MocarCarInfo.empty. The value is not
                    // null.
                    var data: MocarCarInfo = MocarCarInfo.empty
                    while (jp.nextToken() != JsonToken.END_OBJECT) {
                        val fieldName = jp.currentName
                        // Moves onto the value token, which MocarCarInfo.parse checks for
                        // START_OBJECT.
                        jp.nextToken()
                        when (fieldName) {
                            "data" -> data = MocarCarInfo.parse(jp)
                            else -> JsonAdapterGlobalConfig.logUnknownField(fieldName, MocarIsLocakbleResponse)
                        }
                        // Does nothing after a nested object has been parsed. It skips nested
                        // content only under keys that are not handled.
                        jp.skipChildren()
                    }
                    MocarIsLocakbleResponse(data)
                }

        @Throws(IOException::class)
        override fun serializeFields(t: MocarIsLocakbleResponse, jg: JsonGenerator) {
            // Writes the key first, because the generator needs a field name before the nested
            // value.
            jg.writeFieldName("data")
            MocarCarInfo.serialize(t.data, jg, true)
        }

    }
}
