/*
 * Holds the motor, lamp, door and short-journey flags plus a car id, and converts them to and from
 * JSON through its companion adapter. parse walks the object token by token into local defaults
 * and builds one immutable instance at the end. serializeFields writes the five fields in a fixed
 * order. MocarEndOrderResponse reuses both for its data field.
 */
package com.bridevo.mocar.mocar.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import org.zaldafen.kotlinparsergenerator.JsonAdapterGlobalConfig
import org.zaldafen.kotlinparsergenerator.ObjectJsonAdapter
import java.io.IOException
import java.io.Serializable

data class MocarEndOrderData(
        @JvmField val motorState: Boolean,
        @JvmField val lampState: Boolean,
        @JvmField val doorState: Boolean,
        @JvmField val shortJourney: Boolean,
        @JvmField val carId: String
) : Serializable {
    companion object : ObjectJsonAdapter<MocarEndOrderData>() {
        /**
         * Returned for non-object input and used by MocarEndOrderResponse as its default data: all
         * flags false and carId empty.
         */
        override val empty = MocarEndOrderData(false, false, false, false, "")

        /**
         * Expects the parser to sit on the object's opening token. Any other value is skipped
         * whole and yields empty.
         */
        @Throws(IOException::class)
        override fun parse(jp: JsonParser): MocarEndOrderData =
                if (jp.currentToken != JsonToken.START_OBJECT) {
                    jp.skipChildren()
                    empty
                } else {
                    // Fields missing from the JSON keep these defaults, so {"carId":"7"} parses to
                    // four false flags and carId "7".
                    var motorState: Boolean = false
                    var lampState: Boolean = false
                    var doorState: Boolean = false
                    var shortJourney: Boolean = false
                    var carId: String = ""
                    while (jp.nextToken() != JsonToken.END_OBJECT) {
                        val fieldName = jp.currentName
                        // Steps from the field name onto its value before the value is read.
                        jp.nextToken()
                        when (fieldName) {
                            "motorState" -> motorState = jp.valueAsBoolean
                            "lampState" -> lampState = jp.valueAsBoolean
                            "doorState" -> doorState = jp.valueAsBoolean
                            "shortJourney" -> shortJourney = jp.valueAsBoolean
                            "carId" -> carId = jp.getValueAsString("")
                            else -> JsonAdapterGlobalConfig.logUnknownField(fieldName, MocarEndOrderData)
                        }
                        // When the value was an object or array, for example under an unknown
                        // field, this skips to its matching end so the next loop step lands on a
                        // field name. For scalar values it does nothing.
                        jp.skipChildren()
                    }
                    MocarEndOrderData(motorState, lampState, doorState, shortJourney, carId)
                }

        /**
         * Emits only the name/value pairs, and no object start or end tokens.
         */
        @Throws(IOException::class)
        override fun serializeFields(t: MocarEndOrderData, jg: JsonGenerator) {
            jg.writeBooleanField("motorState", t.motorState)
            jg.writeBooleanField("lampState", t.lampState)
            jg.writeBooleanField("doorState", t.doorState)
            jg.writeBooleanField("shortJourney", t.shortJourney)
            jg.writeStringField("carId", t.carId)
        }

    }
}
