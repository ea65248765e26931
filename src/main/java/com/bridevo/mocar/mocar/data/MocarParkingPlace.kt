/*
 * Holds a count and a list of parking locations read from one JSON object. Parsing hands the
 * "list" array to MocarParkingLocation's array adapter. Serialization writes "total" first and
 * then writes the list through that same adapter.
 */
package com.bridevo.mocar.mocar.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken

import java.io.Serializable

import org.zaldafen.kotlinparsergenerator.JsonAdapterGlobalConfig
import org.zaldafen.kotlinparsergenerator.ObjectJsonAdapter

data class MocarParkingPlace(
    @JvmField val total: Int,
    @JvmField val list: List<MocarParkingLocation>,
)
    : Serializable
{
    companion object : ObjectJsonAdapter<MocarParkingPlace>()
    {
        override val empty: MocarParkingPlace = MocarParkingPlace(
            total = 0,
            list = emptyList(),
        )

        override fun parse(jp: JsonParser): MocarParkingPlace
        {
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return empty
            }

            // total is taken as sent and is not compared with list.size. A response with
            // "total":40 and ten list entries keeps both numbers.
            var __total = 0
            var __list = emptyList<MocarParkingLocation>()

            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val __fieldName = jp.currentName
                jp.nextToken()

                when (__fieldName) {
                    "total" -> __total = jp.valueAsInt
                    "list" -> __list = MocarParkingLocation.arrayAdapter().parse(jp)
                    else -> JsonAdapterGlobalConfig.logUnknownField(__fieldName, this)
                }

                // Skips an unread nested value, such as an object under an unknown key. After a
                // scalar it does nothing.
                jp.skipChildren()
            }

            return MocarParkingPlace(
                total = __total,
                list = __list,
            )
        }

        override fun serializeFields(
            t: MocarParkingPlace,
            jg: JsonGenerator
        ) {
            jg.writeNumberField("total", t.total)
            jg.writeFieldName("list")
            MocarParkingLocation.arrayAdapter().serialize(t.list, jg, true)
        }
    }
}
