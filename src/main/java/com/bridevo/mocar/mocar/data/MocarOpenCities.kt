/*
 * Unwraps the outer JSON object whose data key holds the city response: parsing walks its keys
 * with a Jackson streaming parser and hands the data value to MocarOpenCityResponse.parse, while
 * serialization writes the same key through MocarOpenCityResponse.serialize.
 */
package com.bridevo.mocar.mocar.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable
import kotlin.jvm.JvmField
import org.zaldafen.kotlinparsergenerator.JsonAdapterGlobalConfig
import org.zaldafen.kotlinparsergenerator.ObjectJsonAdapter

data class MocarOpenCities(
    @JvmField val data: MocarOpenCityResponse,
) : Serializable {
    companion object : ObjectJsonAdapter<MocarOpenCities>() {

        override val empty = MocarOpenCities(MocarOpenCityResponse.empty)

        override fun parse(jp: JsonParser): MocarOpenCities {
            // Anything other than an object, such as an array, scalar or null, is skipped whole
            // and yields empty instead of throwing.
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return empty
            }
            // Stays empty if the key is absent; a repeated key keeps the last value.
            var data = MocarOpenCityResponse.empty
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                jp.nextToken() // move to value, or START_OBJECT/START_ARRAY
                when (fieldName) {
                    "data" -> data = MocarOpenCityResponse.parse(jp)
                    else -> JsonAdapterGlobalConfig.logUnknownField(fieldName, com.bridevo.mocar.mocar.data.MocarOpenCities)
                }
                jp.skipChildren()
            }
            return MocarOpenCities(
                data = data
            )
        }

        override fun serializeFields(t: MocarOpenCities, jg: JsonGenerator) {
            jg.writeFieldName("data")
            MocarOpenCityResponse.serialize(t.data, jg, true)
        }
    }
}
