/*
 * Describes one parking lot as a NearbyItem and maps it to and from a flat JSON object of strings,
 * integers and doubles. The companion adapter parses fields by name into local defaults and builds
 * the instance at the end. Keys may therefore come in any order, and absent ones keep "" or 0.
 * Building any instance, the empty one included, also derives its map location from lat and lng.
 */
package com.bridevo.mocar.mocar.data

import com.bridevo.mocar.data.NearbyItem
import com.bridevo.mocar.location.Location
import com.bridevo.mocar.location.locationProvider
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken

import java.io.Serializable

import org.zaldafen.kotlinparsergenerator.JsonAdapterGlobalConfig
import org.zaldafen.kotlinparsergenerator.ObjectJsonAdapter

data class MocarParkingLocation(
    @JvmField val cityCode: String,
    @JvmField val parkingId: Int,
    @JvmField val name: String,
    @JvmField val address: String,
    @JvmField val capacity: Int,
    @JvmField val parkingCount: Int,
    @JvmField val lng: Double,
    @JvmField val lat: Double,
) : Serializable, NearbyItem
{
    // Computed once per instance from the coordinate type the location provider reports at that
    // moment. Because this is a body property, the data class's equals, hashCode and toString
    // ignore it, while copy recomputes it. Location takes lat before lng: {"lng":121.5,"lat":25.0}
    // gives Location(25.0, 121.5, type).
    override val location: Location = Location(
        lat,
        lng,
        locationProvider.currentCoordinateType(),
    )

    companion object : ObjectJsonAdapter<MocarParkingLocation>()
    {
        override val empty: MocarParkingLocation = MocarParkingLocation(
            cityCode = "",
            parkingId = 0,
            name = "",
            address = "",
            capacity = 0,
            parkingCount = 0,
            lng = 0.0,
            lat = 0.0,
        )

        override fun parse(jp: JsonParser): MocarParkingLocation
        {
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return empty
            }

            var __cityCode = ""
            var __parkingId = 0
            var __name = ""
            var __address = ""
            var __capacity = 0
            var __parkingCount = 0
            var __lng = 0.0
            var __lat = 0.0

            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val __fieldName = jp.currentName
                jp.nextToken()

                // getValueAsString("") turns null or non-text values into "". valueAsInt and
                // valueAsDouble give 0 when a value can't be converted. Bad values therefore fall
                // back to defaults instead of throwing.
                when (__fieldName) {
                    "cityCode" -> __cityCode = jp.getValueAsString("")
                    "parkingId" -> __parkingId = jp.valueAsInt
                    "name" -> __name = jp.getValueAsString("")
                    "address" -> __address = jp.getValueAsString("")
                    "capacity" -> __capacity = jp.valueAsInt
                    "parkingCount" -> __parkingCount = jp.valueAsInt
                    "lng" -> __lng = jp.valueAsDouble
                    "lat" -> __lat = jp.valueAsDouble
                    else -> JsonAdapterGlobalConfig.logUnknownField(__fieldName, this)
                }

                // This only acts if the value opened an object or array, for example an unknown
                // nested field. Skipping it lets the next nextToken land on a field name.
                jp.skipChildren()
            }

            return MocarParkingLocation(
                cityCode = __cityCode,
                parkingId = __parkingId,
                name = __name,
                address = __address,
                capacity = __capacity,
                parkingCount = __parkingCount,
                lng = __lng,
                lat = __lat,
            )
        }

        override fun serializeFields(
            t: MocarParkingLocation,
            jg: JsonGenerator
        )
        {
            jg.writeStringField("cityCode", t.cityCode)
            jg.writeNumberField("parkingId", t.parkingId)
            jg.writeStringField("name", t.name)
            jg.writeStringField("address", t.address)
            jg.writeNumberField("capacity", t.capacity)
            jg.writeNumberField("parkingCount", t.parkingCount)
            jg.writeNumberField("lng", t.lng)
            jg.writeNumberField("lat", t.lat)
        }
    }
}
