/*
 * Holds one car's status (battery figures, plate, lock, door and brake flags, position and
 * heading) and converts it to and from JSON with a streaming Jackson parser and generator. The
 * companion object is the JSON adapter: parse fills local variables from the token stream and
 * hands nested objects to the MocarParkingLocation and MocarCarType adapters. serializeFields
 * writes the same keys that parse reads. The location property turns the coordinates and heading
 * into a Location when each instance is constructed.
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

data class MocarCarInfo(
    @JvmField
    val bmsRemainingEnergy: Int,
    @JvmField
    val bmsEnduranceMileage: Int,
    @JvmField
    val carParkingLocation: MocarParkingLocation,
    @JvmField
    val plateNumber: String,
    @JvmField
    val carTypeVO: MocarCarType,
    @JvmField
    val carType: Int,
    @JvmField
    val lockState: Boolean,
    @JvmField
    val keyState: Int,
    @JvmField
    val motorState: Boolean,
    @JvmField
    val doorState: Boolean,
    @JvmField
    val trunkDoorState: Boolean,
    @JvmField
    val lampState: Boolean,
    @JvmField
    val parkingBrakeState: Boolean,
    @JvmField
    val footbrakeState: Boolean,
    @JvmField
    val longitude: Double,
    @JvmField
    val latitude: Double,
    @JvmField
    val directionAngle: Int,
) : NearbyItem, Serializable {
    /**
     * Because the adapter is the companion, callers can write MocarCarInfo.parse(jp), just as this
     * file calls MocarParkingLocation.parse and MocarCarType.parse.
     */
    companion object : ObjectJsonAdapter<MocarCarInfo>() {
        /**
         * Returned when the JSON value is not an object. Its field values are the same defaults
         * that parse starts from, so a key missing from the input leaves the same value here.
         * Building it also evaluates the location property once.
         */
        override val empty: MocarCarInfo = MocarCarInfo(
            bmsRemainingEnergy = 0,
            bmsEnduranceMileage = 0,
            carParkingLocation = MocarParkingLocation.empty,
            plateNumber = "",
            carTypeVO = MocarCarType.empty,
            carType = 0,
            lockState = false,
            keyState = 0,
            motorState = false,
            doorState = false,
            trunkDoorState = false,
            lampState = false,
            parkingBrakeState = false,
            footbrakeState = false,
            longitude = 0.0,
            latitude = 0.0,
            directionAngle = 0,
        )

        /**
         * Expects the parser to sit on the value's first token. It returns with the parser on that
         * value's last token, so the caller's next nextToken reads whatever follows.
         */
        override fun parse(jp: JsonParser): MocarCarInfo {
            if (jp.currentToken != JsonToken.START_OBJECT) {
                // For an array, skipChildren moves to the matching END_ARRAY. For a scalar or JSON
                // null it does nothing. Either way the caller can continue, and the result is
                // empty.
                jp.skipChildren()
                return empty
            }

            var bmsRemainingEnergy: Int = 0
            var bmsEnduranceMileage: Int = 0
            var carParkingLocation: MocarParkingLocation = MocarParkingLocation.empty
            var plateNumber: String = ""
            var carTypeVO: MocarCarType = MocarCarType.empty
            var carType: Int = 0
            var lockState: Boolean = false
            var keyState: Int = 0
            var motorState: Boolean = false
            var doorState: Boolean = false
            var trunkDoorState: Boolean = false
            var lampState: Boolean = false
            var parkingBrakeState: Boolean = false
            var footbrakeState: Boolean = false
            var longitude: Double = 0.0
            var latitude: Double = 0.0
            var directionAngle: Int = 0

            // Each pass reads a FIELD_NAME. The nextToken call below then moves onto that field's
            // value, which the when block reads.
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                jp.nextToken()
                // Scalar values are read through Jackson's coercing getters. A numeric string such
                // as "12" gives 12 for an Int field, and a non-zero number gives true for a
                // Boolean. A value that cannot be converted gives 0 or false.
                when (fieldName) {
                    "bmsRemainingEnergy" -> bmsRemainingEnergy = jp.valueAsInt
                    "bmsEnduranceMileage" -> bmsEnduranceMileage = jp.valueAsInt
                    "carParkingLocation" -> carParkingLocation = MocarParkingLocation.parse(jp)
                    "plateNumber" -> plateNumber = jp.getValueAsString("")
                    "carTypeVO" -> carTypeVO = MocarCarType.parse(jp)
                    "carType" -> carType = jp.valueAsInt
                    "lockState" -> lockState = jp.valueAsBoolean
                    "keyState" -> keyState = jp.valueAsInt
                    "motorState" -> motorState = jp.valueAsBoolean
                    "doorState" -> doorState = jp.valueAsBoolean
                    "trunkDoorState" -> trunkDoorState = jp.valueAsBoolean
                    "lampState" -> lampState = jp.valueAsBoolean
                    "parkingBrakeState" -> parkingBrakeState = jp.valueAsBoolean
                    "footbrakeState" -> footbrakeState = jp.valueAsBoolean
                    "longitude" -> longitude = jp.valueAsDouble
                    "latitude" -> latitude = jp.valueAsDouble
                    "directionAngle" -> directionAngle = jp.valueAsInt
                    else -> JsonAdapterGlobalConfig.logUnknownField(fieldName, this)
                }
                // After a nested parse the parser sits on END_OBJECT, and after a scalar on the
                // scalar, so this call does nothing in those cases. For an unknown object or array
                // value it jumps to the matching end token, so the loop's next nextToken lands on
                // the following field name.
                jp.skipChildren()
            }

            return MocarCarInfo(
                bmsRemainingEnergy = bmsRemainingEnergy,
                bmsEnduranceMileage = bmsEnduranceMileage,
                carParkingLocation = carParkingLocation,
                plateNumber = plateNumber,
                carTypeVO = carTypeVO,
                carType = carType,
                lockState = lockState,
                keyState = keyState,
                motorState = motorState,
                doorState = doorState,
                trunkDoorState = trunkDoorState,
                lampState = lampState,
                parkingBrakeState = parkingBrakeState,
                footbrakeState = footbrakeState,
                longitude = longitude,
                latitude = latitude,
                directionAngle = directionAngle,
            )
        }

        /**
         * Writes the fields only, in the same order as the constructor parameters. Every key here
         * is one that parse recognises, so the output reads back into an equal object.
         */
        override fun serializeFields(t: MocarCarInfo, jg: JsonGenerator) {
            jg.writeNumberField("bmsRemainingEnergy", t.bmsRemainingEnergy)
            jg.writeNumberField("bmsEnduranceMileage", t.bmsEnduranceMileage)
            jg.writeFieldName("carParkingLocation")
            // The nested adapter writes its value directly under the field name written just
            // above.
            MocarParkingLocation.serialize(t.carParkingLocation, jg, true)
            jg.writeStringField("plateNumber", t.plateNumber)
            jg.writeFieldName("carTypeVO")
            MocarCarType.serialize(t.carTypeVO, jg, true)
            jg.writeNumberField("carType", t.carType)
            jg.writeBooleanField("lockState", t.lockState)
            jg.writeNumberField("keyState", t.keyState)
            jg.writeBooleanField("motorState", t.motorState)
            jg.writeBooleanField("doorState", t.doorState)
            jg.writeBooleanField("trunkDoorState", t.trunkDoorState)
            jg.writeBooleanField("lampState", t.lampState)
            jg.writeBooleanField("parkingBrakeState", t.parkingBrakeState)
            jg.writeBooleanField("footbrakeState", t.footbrakeState)
            jg.writeNumberField("longitude", t.longitude)
            jg.writeNumberField("latitude", t.latitude)
            jg.writeNumberField("directionAngle", t.directionAngle)
        }
    }

    /**
     * Latitude is passed before longitude, and the heading is converted to Double (90 becomes
     * 90.0). Because this is an initialised val, the coordinate type is the one locationProvider
     * reports when the instance is created, not when location is read.
     */
    override val location: Location =
        com.bridevo.mocar.location.Location(
            latitude,
            longitude,
            locationProvider.currentCoordinateType(),
            directionAngle.toDouble()
        )
}
