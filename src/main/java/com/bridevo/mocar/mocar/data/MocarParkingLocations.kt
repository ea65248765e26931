/*
 * Uses the same envelope pattern as MocarParkingDetailResponse, but around a MocarParkingPlace.
 * The "data" value is parsed and serialized by MocarParkingPlace's adapter. A non-object input or
 * a missing key yields MocarParkingPlace.empty, with total 0 and no locations.
 */
package com.bridevo.mocar.mocar.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken

import java.io.Serializable

import org.zaldafen.kotlinparsergenerator.JsonAdapterGlobalConfig
import org.zaldafen.kotlinparsergenerator.ObjectJsonAdapter

data class MocarParkingLocations(@JvmField val data: MocarParkingPlace) :
    Serializable

{
    companion object : ObjectJsonAdapter<MocarParkingLocations>()
    {
        override val empty: MocarParkingLocations = MocarParkingLocations(
            data = MocarParkingPlace.empty,
        )

        override fun parse(jp: JsonParser): MocarParkingLocations
        {
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return empty
            }

            var __data = MocarParkingPlace.empty

            // Each pass reads a field name, advances to its value and then dispatches. The loop
            // ends at this object's own closing brace, not a nested one, because nested values are
            // consumed or skipped first.
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val __fieldName = jp.currentName
                jp.nextToken()

                when (__fieldName) {
                    "data" -> __data = MocarParkingPlace.parse(jp)
                    else -> JsonAdapterGlobalConfig.logUnknownField(__fieldName, this)
                }

                jp.skipChildren()
            }

            return MocarParkingLocations(
                data = __data,
            )
        }

        override fun serializeFields(
            t: MocarParkingLocations,
            jg: JsonGenerator
        ) {
            jg.writeFieldName("data")
            MocarParkingPlace.serialize(t.data, jg, true)
        }
    }
}
