/*
 * Carries a car's battery figures, identifier and plate, with a companion adapter that reads and
 * writes it through Jackson's streaming API. parse starts from a parser positioned on
 * START_OBJECT, walks key/value pairs until END_OBJECT, and builds the instance from whatever keys
 * it found. serializeFields writes the four values as fields without braces.
 */
package com.bridevo.mocar.mocar.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable
import kotlin.jvm.JvmField
import org.zaldafen.kotlinparsergenerator.JsonAdapterGlobalConfig
import org.zaldafen.kotlinparsergenerator.ObjectJsonAdapter

data class MocarParkingCarInfo(
    @JvmField val bmsRemainingEnergy: Int,
    @JvmField val bmsEnduranceMileage: Int,
    @JvmField val carId: String,
    @JvmField val plateNumber: String
) : Serializable {
    companion object : ObjectJsonAdapter<MocarParkingCarInfo>() {
        /**
         * Matches the defaults parse starts from, so an empty object {} parses to a value equal to
         * this one.
         */
        override val empty: MocarParkingCarInfo = MocarParkingCarInfo(0, 0, "", "")

        override fun parse(jp: JsonParser): MocarParkingCarInfo {
            // Anything that is not an object is skipped and yields the empty value
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return empty
            }
            var bmsRemainingEnergy = 0
            var bmsEnduranceMileage = 0
            var carId = ""
            var plateNumber = ""
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                // The key is read before advancing, because after nextToken the current token is
                // the value.
                val fieldName = jp.currentName
                jp.nextToken()
                // Both battery fields go through valueAsInt, which yields 0 when a value cannot be
                // converted, so a 0 does not tell an absent key from an unreadable one.
                when (fieldName) {
                    "bmsRemainingEnergy" -> bmsRemainingEnergy = jp.valueAsInt
                    "plateNumber" -> plateNumber = jp.getValueAsString("")
                    "carId" -> carId = jp.getValueAsString("")
                    "bmsEnduranceMileage" -> bmsEnduranceMileage = jp.valueAsInt
                    else -> JsonAdapterGlobalConfig.logUnknownField(fieldName, MocarParkingCarInfo)
                }
                // Keeps the loop aligned on the next key when a value is an object or array.
                jp.skipChildren()
            }
            return MocarParkingCarInfo(bmsRemainingEnergy, bmsEnduranceMileage, carId, plateNumber)
        }

        /**
         * Numbers are written as JSON numbers and strings as JSON strings, so parse reads them
         * back into an equal instance.
         */
        override fun serializeFields(t: MocarParkingCarInfo, jg: JsonGenerator) {
            jg.writeNumberField("bmsRemainingEnergy", t.bmsRemainingEnergy)
            jg.writeNumberField("bmsEnduranceMileage", t.bmsEnduranceMileage)
            jg.writeStringField("carId", t.carId)
            jg.writeStringField("plateNumber", t.plateNumber)
        }
    }

}
