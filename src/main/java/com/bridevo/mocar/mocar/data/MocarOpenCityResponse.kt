/*
 * Reads and writes the city response object, which pairs a total count with the city list. The
 * list value goes to MocarOpenCity.arrayAdapter() for both parsing and writing. Serialization
 * writes total before the list, while parsing accepts the keys in either order.
 */
package com.bridevo.mocar.mocar.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable
import kotlin.jvm.JvmField
import org.zaldafen.kotlinparsergenerator.JsonAdapterGlobalConfig
import org.zaldafen.kotlinparsergenerator.ObjectJsonAdapter

data class MocarOpenCityResponse(
    @JvmField val total: Int,
    @JvmField val list: List<MocarOpenCity>,
) : Serializable {
    companion object : ObjectJsonAdapter<MocarOpenCityResponse>() {

        override val empty = MocarOpenCityResponse(0, emptyList())

        override fun parse(jp: JsonParser): MocarOpenCityResponse {
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return empty
            }
            // An absent total stays 0 and an absent list stays an empty list, never null.
            var total = 0
            var list = emptyList<MocarOpenCity>()
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                jp.nextToken() // move to value, or START_OBJECT/START_ARRAY
                when (fieldName) {
                    "total" -> total = jp.getValueAsInt()
                    "list" -> list = MocarOpenCity.arrayAdapter().parse(jp)
                    else -> JsonAdapterGlobalConfig.logUnknownField(fieldName, com.bridevo.mocar.mocar.data.MocarOpenCityResponse)
                }
                jp.skipChildren()
            }
            return MocarOpenCityResponse(
                total = total,
                list = list
            )
        }

        override fun serializeFields(t: MocarOpenCityResponse, jg: JsonGenerator) {
            jg.writeNumberField("total", t.total)
            jg.writeFieldName("list")
            MocarOpenCity.arrayAdapter().serialize(t.list, jg, true)
        }
    }
}
