/*
 * Wraps the list of user guide steps in a response. The list is serialized under the key "data"
 * through the guide's array adapter and parsed back with that same adapter. A non-object input, or
 * an object without "data", yields an empty list.
 */
package com.bridevo.mocar.mocar.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable
import org.zaldafen.kotlinparsergenerator.JsonAdapterGlobalConfig
import org.zaldafen.kotlinparsergenerator.ObjectJsonAdapter

data class MocarUserGuideResponse(
    @JvmField
    val data: List<MocarUserGuide>
) : Serializable {
    companion object : ObjectJsonAdapter<MocarUserGuideResponse>() {
        override val empty = MocarUserGuideResponse(emptyList())

        override fun serializeFields(t: MocarUserGuideResponse, jg: JsonGenerator) {

            jg.writeFieldName("data")
            MocarUserGuide.arrayAdapter().serialize(t.data, jg, true)
        }

        override fun parse(jp: JsonParser): MocarUserGuideResponse {
            // anything but an object yields the empty value
            if (jp.currentToken !== JsonToken.START_OBJECT) {
                jp.skipChildren()
                return empty
            }
            // This stays empty unless a "data" key is seen. A repeated key replaces the earlier
            // list.
            var data: List<MocarUserGuide> = emptyList()

            // fields loop
            while (jp.nextToken() !== JsonToken.END_OBJECT) {
                val fieldname = jp.currentName
                jp.nextToken() // move to value, or START_OBJECT/START_ARRAY
                when (fieldname) {
                    "data" -> {
                        data = MocarUserGuide.arrayAdapter().parse(jp)
                    }
                    else -> JsonAdapterGlobalConfig.logUnknownField(fieldname, MocarUserGuideResponse)
                }
                // An unknown key whose value is an object or array is logged and then skipped
                // whole here. This keeps the loop aligned on the next field name.
                jp.skipChildren()
            }

            // construction
            return MocarUserGuideResponse(data = data)
        }
    }
}
