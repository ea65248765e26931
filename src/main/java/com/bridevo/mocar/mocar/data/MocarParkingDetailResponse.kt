/*
 * Wraps one MocarParkingDetail under a "data" key and converts it to and from JSON with a Jackson
 * streaming parser and generator. The companion adapter reads the object's fields in one pass. It
 * hands the "data" value to MocarParkingDetail's own parser and writes it back through that type's
 * serializer.
 */
package com.bridevo.mocar.mocar.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken

import java.io.Serializable

import org.zaldafen.kotlinparsergenerator.JsonAdapterGlobalConfig
import org.zaldafen.kotlinparsergenerator.ObjectJsonAdapter

data class MocarParkingDetailResponse(@JvmField val data: MocarParkingDetail) :
    Serializable

{
    companion object : ObjectJsonAdapter<MocarParkingDetailResponse>()
    {
        override val empty: MocarParkingDetailResponse = MocarParkingDetailResponse(
            data = MocarParkingDetail.empty,
        )

        override fun parse(jp: JsonParser): MocarParkingDetailResponse
        {
            // A value that is not an object, such as null, an array or a scalar, yields the empty
            // response instead of an error. skipChildren steps past an array's contents so the
            // caller's parser stays aligned.
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return empty
            }

            // If the object has no "data" key, the response carries MocarParkingDetail.empty.
            var __data = MocarParkingDetail.empty

            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val __fieldName = jp.currentName
                jp.nextToken()

                when (__fieldName) {
                    "data" -> __data = MocarParkingDetail.parse(jp)
                    else -> JsonAdapterGlobalConfig.logUnknownField(__fieldName, this)
                }

                jp.skipChildren()
            }

            return MocarParkingDetailResponse(
                data = __data,
            )
        }

        override fun serializeFields(
            t: MocarParkingDetailResponse,
            jg: JsonGenerator
        ) {
            jg.writeFieldName("data")
            MocarParkingDetail.serialize(t.data, jg, true)
        }
    }
}
