/*
 * Holds one open city with its code, name and centre coordinates, reads it from a JSON object key
 * by key and writes it back, and exposes the centre as the Location that NearbyItem requires. Keys
 * may come in any order; absent ones keep the defaults set before the loop, and unknown ones are
 * logged and skipped.
 */
package com.bridevo.mocar.mocar.data

import com.bridevo.mocar.data.NearbyItem
import com.bridevo.mocar.location.Location
import com.bridevo.mocar.location.locationProvider
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable
import kotlin.jvm.JvmField
import org.zaldafen.kotlinparsergenerator.JsonAdapterGlobalConfig
import org.zaldafen.kotlinparsergenerator.ObjectJsonAdapter

data class MocarOpenCity(
    @JvmField val cityCode: String,
    @JvmField val cityName: String,
    @JvmField val centreLng: Double,
    @JvmField val centreLat: Double,
) : Serializable, NearbyItem {
    companion object : ObjectJsonAdapter<MocarOpenCity>() {

        override val empty = MocarOpenCity("", "", 0.0, 0.0)

        override fun parse(jp: JsonParser): MocarOpenCity {
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return empty
            }
            var cityCode = ""
            var cityName = ""
            var centreLng = 0.0
            var centreLat = 0.0
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                jp.nextToken() // move to value, or START_OBJECT/START_ARRAY
                when (fieldName) {
                    "cityCode" -> cityCode = jp.getValueAsString("")
                    "cityName" -> cityName = jp.getValueAsString("")
                    "centreLat" -> centreLat = jp.getValueAsDouble()
                    "centreLng" -> centreLng = jp.getValueAsDouble()
                    else -> JsonAdapterGlobalConfig.logUnknownField(fieldName, com.bridevo.mocar.mocar.data.MocarOpenCity)
                }
                // This only moves the cursor when the value is an object or array, so an unknown
                // key holding a nested structure is passed over entirely before the next key is
                // read.
                jp.skipChildren()
            }
            return MocarOpenCity(
                cityCode = cityCode,
                cityName = cityName,
                centreLng = centreLng,
                centreLat = centreLat
            )
        }

        override fun serializeFields(t: MocarOpenCity, jg: JsonGenerator) {
            jg.writeStringField("cityCode", t.cityCode)
            jg.writeStringField("cityName", t.cityName)
            jg.writeNumberField("centreLng", t.centreLng)
            jg.writeNumberField("centreLat", t.centreLat)
        }
    }

    /**
     * This is computed once per instance, including empty, so the coordinate type is whatever
     * locationProvider reports at construction; Location gets latitude first although the
     * constructor lists longitude first.
     */
    override val location: Location = Location(centreLat, centreLng, locationProvider.currentCoordinateType())
}
