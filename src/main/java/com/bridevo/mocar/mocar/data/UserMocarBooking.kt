/*
 * Converts a car booking record to and from JSON with a streaming Jackson parser and generator.
 * The companion object is the adapter. `parse` walks one JSON object key by key into local
 * variables, hands the nested parking and car objects to the `MocarParking` and `MocarCarInfo`
 * adapters, and then builds the immutable booking. `serializeFields` writes the same keys back, so
 * a parsed booking can be written out and read again. Input that is not an object, and any key
 * that is missing, falls back to a shared empty booking or to per-field defaults.
 */
package com.bridevo.mocar.mocar.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable
import kotlin.jvm.JvmField
import org.zaldafen.kotlinparsergenerator.JsonAdapterGlobalConfig
import org.zaldafen.kotlinparsergenerator.ObjectJsonAdapter

data class UserMocarBooking(
    @JvmField
    val id: String,
    @JvmField
    val userId: String,
    @JvmField
    val lng: Double,
    @JvmField
    val lat: Double,
    @JvmField
    val carId: String,
    @JvmField
    val createTime: Long,
    @JvmField
    val currentTime: Long,
    @JvmField
    val endTime: Long,
    @JvmField
    val sourceParkingId: Int,
    @JvmField
    val destinationParkingId: Int,
    @JvmField
    val deductionFee: Double,
    @JvmField
    val chargingRuleId: Int,
    @JvmField
    val status: Int,
    @JvmField
    val sourceParking: MocarParking,
    @JvmField
    val destinationParking: MocarParking,
    @JvmField
    val carInfo: MocarCarInfo
) : Serializable {
    /**
     * Holds no state apart from the empty instance, so one adapter serves every booking.
     */
    companion object : ObjectJsonAdapter<UserMocarBooking>() {
        /**
         * One shared instance is returned for every non-object input, so callers must not treat it
         * as a distinct record.
         */
        private val emptyBooking = UserMocarBooking(
            "",
            "",
            0.0,
            0.0,
            "",
            0L,
            0L,
            0L,
            0,
            0,
            0.0,
            0,
            0,
            MocarParking.empty, MocarParking.empty, MocarCarInfo.empty)
        override val empty: UserMocarBooking
            get() = emptyBooking

        /**
         * Expects the parser to sit on the object's opening token. On return the parser sits on
         * that object's closing token, or on the end of whatever value was skipped, so an
         * enclosing parse loop can call nextToken next.
         */
        override fun parse(jp: JsonParser): UserMocarBooking {
            // Anything that is not an object is skipped and read as the empty booking
            if (jp.currentToken != JsonToken.START_OBJECT) {
                // For an array or object this jumps to its matching end token, and for a scalar it
                // does nothing.
                jp.skipChildren()
                return empty
            }
            // Each key keeps its default when it is absent. If a key repeats, the last value wins.
            var id = ""
            var userId = ""
            var lng = 0.0
            var lat = 0.0
            var carId = ""
            var createTime = 0L
            var currentTime = 0L
            var endTime = 0L
            var sourceParkingId = 0
            var destinationParkingId = 0
            var deductionFee = 0.0
            var chargingRuleId = 0
            var status = 0
            var sourceParking = MocarParking.empty
            var destinationParking = MocarParking.empty
            var carInfo = MocarCarInfo.empty
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                // On each pass the current token is a field name, because the previous value was
                // fully consumed.
                val fieldName = jp.currentName
                // Moves onto the value so that the value getters and the nested parse calls read
                // it.
                jp.nextToken()
                // Strings fall back to an empty string, and Jackson's numeric getters give 0 for
                // values they cannot convert. The JSON key "carInfoVO" fills the carInfo property.
                when (fieldName) {
                    "id" -> id = jp.getValueAsString("")
                    "userId" -> userId = jp.getValueAsString("")
                    "lng" -> lng = jp.valueAsDouble
                    "lat" -> lat = jp.valueAsDouble
                    "carId" -> carId = jp.getValueAsString("")
                    "createTime" -> createTime = jp.valueAsLong
                    "currentTime" -> currentTime = jp.valueAsLong
                    "endTime" -> endTime = jp.valueAsLong
                    "sourceParkingId" -> sourceParkingId = jp.valueAsInt
                    "destinationParkingId" -> destinationParkingId = jp.valueAsInt
                    "deductionFee" -> deductionFee = jp.valueAsDouble
                    "chargingRuleId" -> chargingRuleId = jp.valueAsInt
                    "status" -> status = jp.valueAsInt
                    "sourceParking" -> sourceParking = MocarParking.parse(jp)
                    "destinationParking" -> destinationParking = MocarParking.parse(jp)
                    "carInfoVO" -> carInfo = MocarCarInfo.parse(jp)
                    else -> JsonAdapterGlobalConfig.logUnknownField(fieldName, this)
                }
                // This only does real work for an unknown key whose value is an object or array,
                // skipping it whole. Nested parses already end on their closing token, and scalars
                // are left as they are.
                jp.skipChildren()
            }
            return UserMocarBooking(
                id,
                userId,
                lng,
                lat,
                carId,
                createTime,
                currentTime,
                endTime,
                sourceParkingId,
                destinationParkingId,
                deductionFee,
                chargingRuleId,
                status,
                sourceParking, destinationParking, carInfo)
        }

        /**
         * Key names mirror those that parse accepts, including "carInfoVO", so the output parses
         * back to an equal booking.
         */
        override fun serializeFields(t: UserMocarBooking, jg: JsonGenerator) {
            jg.writeStringField("id", t.id)
            jg.writeStringField("userId", t.userId)
            jg.writeNumberField("lng", t.lng)
            jg.writeNumberField("lat", t.lat)
            jg.writeStringField("carId", t.carId)
            jg.writeNumberField("createTime", t.createTime)
            jg.writeNumberField("currentTime", t.currentTime)
            jg.writeNumberField("endTime", t.endTime)
            jg.writeNumberField("sourceParkingId", t.sourceParkingId)
            jg.writeNumberField("destinationParkingId", t.destinationParkingId)
            jg.writeNumberField("deductionFee", t.deductionFee)
            jg.writeNumberField("chargingRuleId", t.chargingRuleId)
            jg.writeNumberField("status", t.status)
            // The field name has to be written before the nested adapter writes the object's
            // value.
            jg.writeFieldName("sourceParking")
            MocarParking.serialize(t.sourceParking, jg, true)
            jg.writeFieldName("destinationParking")
            MocarParking.serialize(t.destinationParking, jg, true)
            jg.writeFieldName("carInfoVO")
            MocarCarInfo.serialize(t.carInfo, jg, true)
        }
    }
}
