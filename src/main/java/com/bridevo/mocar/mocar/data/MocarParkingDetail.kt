/*
 * Models a parking location with its identity, address, coordinates and the car types available
 * there, and converts it to and from JSON with Jackson's streaming API. The companion adapter
 * parses one object field by field into local defaults and hands the nested carTypes array to
 * MocarParkingCarType's array adapter, which in turn parses each car type's cars. serializeFields
 * writes the six fields back out.
 */
package com.bridevo.mocar.mocar.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable
import org.zaldafen.kotlinparsergenerator.JsonAdapterGlobalConfig
import org.zaldafen.kotlinparsergenerator.ObjectJsonAdapter

data class MocarParkingDetail(
    @JvmField val parkingId: Int,
    @JvmField val parkingName: String,
    @JvmField val parkingAddress: String,
    @JvmField val lng: Double,
    @JvmField val lat: Double,
    @JvmField val carTypes: List<MocarParkingCarType>
) : Serializable {

    companion object : ObjectJsonAdapter<MocarParkingDetail>() {

        override val empty: MocarParkingDetail = MocarParkingDetail(0, "", "", 0.0, 0.0, emptyList())

        /**
         * An absent lat or lng stays 0.0, the same value the empty instance holds.
         */
        override fun parse(jp: JsonParser): MocarParkingDetail {
            // Anything other than an object is skipped and yields the empty value
            return if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                empty
            } else {
                var parkingId = 0
                var parkingName = ""
                var parkingAddress = ""
                var lng = 0.0
                var lat = 0.0
                var carTypes: List<MocarParkingCarType> = emptyList()
                while (jp.nextToken() != JsonToken.END_OBJECT) {
                    val fieldName = jp.currentName
                    // Moves from the field name onto its value.
                    jp.nextToken()
                    when (fieldName) {
                        "parkingId" -> parkingId = jp.valueAsInt
                        "parkingName" -> parkingName = jp.getValueAsString("")
                        "parkingAddress" -> parkingAddress = jp.getValueAsString("")
                        "carTypes" -> carTypes = MocarParkingCarType.arrayAdapter().parse(jp)
                        "lat" -> lat = jp.valueAsDouble
                        "lng" -> lng = jp.valueAsDouble
                        else -> JsonAdapterGlobalConfig.logUnknownField(fieldName, MocarParkingDetail)
                    }
                    // Skips an unread nested container, such as an unknown field's object, so the
                    // loop resumes at the next field name.
                    jp.skipChildren()
                }
                MocarParkingDetail(parkingId, parkingName, parkingAddress, lng, lat, carTypes)
            }
        }

        override fun serializeFields(t: MocarParkingDetail, jg: JsonGenerator) {
            jg.writeNumberField("parkingId", t.parkingId)
            jg.writeStringField("parkingName", t.parkingName)
            jg.writeStringField("parkingAddress", t.parkingAddress)
            // lng is written before lat, following constructor order; parse matches fields by
            // name, so the order does not affect reading.
            jg.writeNumberField("lng", t.lng)
            jg.writeNumberField("lat", t.lat)
            jg.writeFieldName("carTypes")
            MocarParkingCarType.arrayAdapter().serialize(t.carTypes, jg, true)
        }
    }
}
