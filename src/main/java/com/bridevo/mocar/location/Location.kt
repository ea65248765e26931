/*
 * Holds one location fix (coordinates with their coordinate system, optional speed, direction and
 * accuracy, place names and codes, a stale flag and a time) and converts it to and from JSON with
 * Jackson. The companion object is the JSON adapter: parse walks the token stream field by field
 * into local defaults and then builds one immutable instance, while serializeFields writes the
 * required values and only those nullable fields that are set. A field missing from the input
 * comes back as its default, and those defaults match empty. An instance can also report whether
 * it lies in China and measure its distance to another fix.
 */
package com.bridevo.mocar.location

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import com.tencent.map.geolocation.TencentLocationUtils
import java.io.Serializable
import org.zaldafen.kotlinparsergenerator.JsonAdapter
import org.zaldafen.kotlinparsergenerator.JsonAdapterGlobalConfig
import org.zaldafen.kotlinparsergenerator.ObjectJsonAdapter

data class Location(@JvmField
                    val latitude: Double,
                    @JvmField
                    val longitude: Double,
                    @JvmField
                    val coordinateType: CoordinateType,
                    @JvmField
                    val speed: Double?,
                    @JvmField
                    val direction: Double?,
                    @JvmField
                    val accuracy: Double?,
                    @Deprecated("This is not actually used by anyone")
                    @JvmField
                    val baiduCountryCode: String?,
                    @JvmField
                    val countryName: String?,
                    @JvmField
                    val cityName: String?,
                    @Deprecated("You should not use this directly!!!")
                    @JvmField
                    val baiduCityCode: String?,
                    @JvmField
                    val stale: Boolean,
                    @JvmField
                    val locationTime: Double,

                    @JvmField
                    val zallerexCityCode: String?,

                    @JvmField
                    val provider: String?,

                    @JvmField
                    val adcode: String?

) : Serializable {

    /**
     * Unlike empty, this gives speed, direction and accuracy 0.0 and the last three codes non-null
     * strings, so serializeFields writes all of these fields.
     */
    constructor(latitude: Double, longitude: Double, coordinateType: CoordinateType)
            : this(latitude, longitude, coordinateType, 0.0, 0.0, 0.0, null, null, null, null, false, 0.0, "", "", "")

    /**
     * A call with exactly three arguments resolves to the constructor above, because Kotlin
     * prefers the overload that needs no default values; this one is chosen only when direction is
     * passed.
     */
    constructor(latitude: Double, longitude: Double, coordinateType: CoordinateType, direction: Double? = null)
            : this(latitude, longitude, coordinateType, 0.0, direction, 0.0, null, null, null, null, false, 0.0, "", "", "")

    companion object : ObjectJsonAdapter<Location>() {
        // Every nullable field is null and the coordinates are 0.0, 0.0 in WGS84; parse returns
        // this for any input that is not an object.
        override val empty: Location = Location(0.0, 0.0, CoordinateType.WGS84, null, null, null, null, null, null, null, false, 0.0, null, null, null)

        // Expects the parser to be positioned on the object's first token. Each field starts from
        // the same default that empty uses, so {"latitude":1.5} yields latitude 1.5 and everything
        // else as in empty.
        override fun parse(jp: JsonParser): Location {
            if (jp.currentToken != JsonToken.START_OBJECT) {
                // If the token starts an array, skipChildren moves past all of its contents; for a
                // scalar it does nothing, so the caller's next nextToken continues after the
                // value.
                jp.skipChildren()
                return empty
            }
            var latitude = 0.0
            var longitude = 0.0
            var coordinateType = CoordinateType.WGS84
            var speed: Double? = null
            var direction: Double? = null
            var accuracy: Double? = null
            var baiduCountryCode: String? = null
            var countryName: String? = null
            var cityName: String? = null
            var baiduCityCode: String? = null
            var stale = false
            var locationTime = 0.0
            var zallerexCityCode: String? = null
            var provider: String? = null
            var adcode: String? = null
            // Each pass lands on a field name, and the loop ends at the object's closing token.
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                // Moves onto the field's value, which the branches below read from the current
                // token.
                jp.nextToken()
                // An unknown field is only logged here; its value is still skipped by the
                // skipChildren call below.
                when (fieldName) {
                    "latitude" -> latitude = jp.valueAsDouble
                    "longitude" -> longitude = jp.valueAsDouble
                    "coordinateType" -> coordinateType = CoordinateType.parse(jp)
                    "speed" -> speed = JsonAdapter.doubleAdapter.nullAdapter().parse(jp)
                    "direction" -> direction = JsonAdapter.doubleAdapter.nullAdapter().parse(jp)
                    "accuracy" -> accuracy = JsonAdapter.doubleAdapter.nullAdapter().parse(jp)
                    "baiduCountryCode" -> baiduCountryCode = JsonAdapter.stringAdapter.nullAdapter().parse(jp)
                    "countryName" -> countryName = JsonAdapter.stringAdapter.nullAdapter().parse(jp)
                    "cityName" -> cityName = JsonAdapter.stringAdapter.nullAdapter().parse(jp)
                    "baiduCityCode" -> baiduCityCode = JsonAdapter.stringAdapter.nullAdapter().parse(jp)
                    "stale" -> stale = jp.valueAsBoolean
                    "locationTime" -> locationTime = jp.valueAsDouble
                    "zallerexCityCode" -> zallerexCityCode = JsonAdapter.stringAdapter.nullAdapter().parse(jp)
                    "provider" -> provider = JsonAdapter.stringAdapter.nullAdapter().parse(jp)
                    "adcode" -> adcode = JsonAdapter.stringAdapter.nullAdapter().parse(jp)
                    else -> JsonAdapterGlobalConfig.logUnknownField(fieldName, Location)
                }
                // For a nested object or array that was not consumed, such as an unknown field's
                // value, this skips to its closing token; for a scalar it is a no-op. Either way
                // the next nextToken reaches the next field name or the end of the object.
                jp.skipChildren()
            }
            return Location(latitude, longitude, coordinateType, speed, direction, accuracy, baiduCountryCode,
                    countryName, cityName, baiduCityCode, stale, locationTime, zallerexCityCode, provider, adcode)
        }

        // Latitude, longitude, coordinateType, stale and locationTime are always written. Each
        // nullable field is written only when it is non-null, so a null speed is left out and
        // parse restores it as null.
        override fun serializeFields(t: Location, jg: JsonGenerator) {
            jg.writeNumberField("latitude", t.latitude)
            jg.writeNumberField("longitude", t.longitude)
            jg.writeFieldName("coordinateType")
            CoordinateType.serialize(t.coordinateType, jg, true)
            if (t.speed != null) {
                jg.writeFieldName("speed")
                JsonAdapter.doubleAdapter.serialize(t.speed, jg, true)
            }
            if (t.direction != null) {
                jg.writeFieldName("direction")
                JsonAdapter.doubleAdapter.serialize(t.direction, jg, true)
            }
            if (t.accuracy != null) {
                jg.writeFieldName("accuracy")
                JsonAdapter.doubleAdapter.serialize(t.accuracy, jg, true)
            }
            if (t.baiduCountryCode != null) {
                jg.writeFieldName("baiduCountryCode")
                JsonAdapter.stringAdapter.serialize(t.baiduCountryCode, jg, true)
            }
            if (t.countryName != null) {
                jg.writeFieldName("countryName")
                JsonAdapter.stringAdapter.serialize(t.countryName, jg, true)
            }
            if (t.cityName != null) {
                jg.writeFieldName("cityName")
                JsonAdapter.stringAdapter.serialize(t.cityName, jg, true)
            }
            if (t.baiduCityCode != null) {
                jg.writeFieldName("baiduCityCode")
                JsonAdapter.stringAdapter.serialize(t.baiduCityCode, jg, true)
            }
            jg.writeBooleanField("stale", t.stale)
            jg.writeNumberField("locationTime", t.locationTime)
            if (t.zallerexCityCode != null) {
                jg.writeFieldName("zallerexCityCode")
                JsonAdapter.stringAdapter.serialize(t.zallerexCityCode, jg, true)
            }
            if (t.provider != null) {
                jg.writeFieldName("provider")
                JsonAdapter.stringAdapter.serialize(t.provider, jg, true)
            }
            if (t.adcode != null) {
                jg.writeFieldName("adcode")
                JsonAdapter.stringAdapter.serialize(t.adcode, jg, true)
            }
        }
    }

    // Baidu country code "0" means China; without it, GCJ-02 coordinates imply China
    val isChina: Boolean get() = baiduCountryCode?.equals("0") ?: (this.coordinateType == CoordinateType.GCJ02)

    /**
     * Passes both points' raw latitude and longitude to the Tencent utility, whatever their
     * coordinateType is.
     */
    fun distance(l: Location): Double {
        return TencentLocationUtils.distanceBetween(l.latitude, l.longitude, this.latitude, this.longitude)
    }

    // Great-circle distance in meters on a sphere of radius 6366 km
    private fun meterDistanceBetweenPoints(lat_a: Double, lng_a: Double, lat_b: Double, lng_b: Double): Double {
        // Degrees per radian. Dividing by it converts degrees to radians, so 90 becomes about
        // 1.5708.
        val pk = 180.0 / Math.PI
        val a1 = lat_a / pk
        val a2 = lng_a / pk
        val b1 = lat_b / pk
        val b2 = lng_b / pk
        // Together, t1 and t2 equal cos(a1)·cos(b1)·cos(a2−b2), which is the longitude term of the
        // spherical law of cosines.
        val t1 = Math.cos(a1) * Math.cos(a2) * Math.cos(b1) * Math.cos(b2)
        val t2 = Math.cos(a1) * Math.sin(a2) * Math.cos(b1) * Math.sin(b2)
        val t3 = Math.sin(a1) * Math.sin(b1)
        // tt is the central angle in radians. For two points one degree of latitude apart on the
        // same meridian it is about 0.017453, which the next line turns into roughly 111108
        // meters.
        val tt = Math.acos(t1 + t2 + t3)
        return 6366000 * tt
    }
}
