/*
 * Holds one parking location and converts it to and from JSON with Jackson's streaming API through
 * its companion adapter. parse expects the parser to already sit on the object's opening token and
 * reads up to the matching closing brace, filling local defaults from whichever keys appear.
 * serializeFields writes only the eight values as fields, with no braces, so an enclosing object
 * must be started around it.
 */
package com.bridevo.mocar.mocar.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable
import kotlin.jvm.JvmField
import org.zaldafen.kotlinparsergenerator.JsonAdapterGlobalConfig
import org.zaldafen.kotlinparsergenerator.ObjectJsonAdapter

data class MocarParking(
    @JvmField val id: String,
    @JvmField val name: String,
    @JvmField val capacity: Int,
    @JvmField val lng: Double,
    @JvmField val lat: Double,
    @JvmField val address: String,
    @JvmField val countryCode: String,
    @JvmField val cityCode: String
) : Serializable {
    companion object : ObjectJsonAdapter<MocarParking>() {
        /**
         * Returned for non-object input; every string is empty and every number is zero.
         */
        override val empty: MocarParking = MocarParking("", "", 0, 0.0, 0.0, "", "", "")

        override fun parse(jp: JsonParser): MocarParking {
            // Anything that is not an object is skipped and yields the empty value
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return empty
            }
            // Each local starts at the same default as empty, so a missing key keeps that default;
            // for example {"id":"p1"} yields capacity 0 and name "".
            var id = ""
            var name = ""
            var capacity = 0
            var lng = 0.0
            var lat = 0.0
            var address = ""
            var countryCode = ""
            var cityCode = ""
            // Each pass reads one key and moves onto its value; the loop stops on this object's
            // closing brace.
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                jp.nextToken()
                // Keys are matched by name in any order. valueAsInt and valueAsDouble convert
                // numeric text such as "12" to 12 and fall back to 0 for values they cannot
                // convert.
                when (fieldName) {
                    "countryCode" -> countryCode = jp.getValueAsString("")
                    "cityCode" -> cityCode = jp.getValueAsString("")
                    "address" -> address = jp.getValueAsString("")
                    "capacity" -> capacity = jp.valueAsInt
                    "id" -> id = jp.getValueAsString("")
                    "lat" -> lat = jp.valueAsDouble
                    "lng" -> lng = jp.valueAsDouble
                    "name" -> name = jp.getValueAsString("")
                    else -> JsonAdapterGlobalConfig.logUnknownField(fieldName, MocarParking)
                }
                // Steps past a nested object or array value, whether the key is known or not, so
                // the next nextToken lands on the following key rather than inside the value;
                // scalar values are left as they are.
                jp.skipChildren()
            }
            return MocarParking(id, name, capacity, lng, lat, address, countryCode, cityCode)
        }

        /**
         * Keys are written in constructor order, which parse does not depend on because it matches
         * keys by name.
         */
        override fun serializeFields(t: MocarParking, jg: JsonGenerator) {
            jg.writeStringField("id", t.id)
            jg.writeStringField("name", t.name)
            jg.writeNumberField("capacity", t.capacity)
            jg.writeNumberField("lng", t.lng)
            jg.writeNumberField("lat", t.lat)
            jg.writeStringField("address", t.address)
            jg.writeStringField("countryCode", t.countryCode)
            jg.writeStringField("cityCode", t.cityCode)
        }
    }
}
