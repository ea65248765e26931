/*
 * Maps a JSON object of penalty, parking and tracking settings onto an immutable LotharInfo and
 * back, with the companion object acting as the adapter. parse walks the object's fields one at a
 * time and reads each known key into a local variable that starts at the same default as empty. It
 * builds the instance once the closing brace is reached. serializeFields writes the same keys back
 * under their wire names, sends each Boolean property through intToBoolean, and emits
 * restrict_parking only when a fence config is present.
 */
package com.bridevo.mocar.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable
import org.zaldafen.kotlinparsergenerator.JsonAdapterGlobalConfig
import org.zaldafen.kotlinparsergenerator.ObjectJsonAdapter

/**
 * Property names differ from the wire keys: penalty, currency and switch come from the
 * out2out_penalty_* keys, scanCodeBeforeSwitch from scan_code_before_lock_switch, and limitedFence
 * from restrict_parking.
 */
data class LotharInfo(
    @JvmField
    val penalty: Long,
    @JvmField
    val currency: Int,
    @JvmField
    val `switch`: Boolean,
    @JvmField
    val scanCodeBeforeSwitch: Boolean,
    @JvmField
    val can_parking_penalty_switch: Int,
    @JvmField
    val can_parking_pop_up_window: Int,
    @JvmField
    val limitedFence: LimitedFenceConfig?,
    @JvmField
    val trackSwitch: Boolean,
    @JvmField
    val trackTimeSpan: Int,
    @JvmField
    val showNoParkingIconMapLevelMax: Double,
    @JvmField
    val showNoParkingIconMapLevelMin: Double
) : Serializable {
    companion object : ObjectJsonAdapter<LotharInfo>() {
        /**
         * All-default instance returned for non-object input; its values match the local defaults
         * in parse, so an object with no known keys yields an equal instance.
         */
        override val empty: LotharInfo = LotharInfo(0,
            0,
            false,
            false,
            0,
            0,
            null,
            false,
            0,
            0.0,
            0.0)

        override fun parse(jp: JsonParser): LotharInfo {
            // A JSON null, scalar or array is skipped whole (skipChildren consumes an array's
            // contents), and the call yields empty rather than throwing.
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return empty
            }
            var penalty = 0L
            var currency = 0
            var `switch` = false
            var scanCodeBeforeSwitch = false
            var can_parking_penalty_switch = 0
            var can_parking_pop_up_window = 0
            var limitedFence: LimitedFenceConfig? = null
            var trackSwitch = false
            var trackTimeSpan = 0
            var showNoParkingIconMapLevelMax = 0.0
            var showNoParkingIconMapLevelMin = 0.0
            // Each pass reads a field name, advances to its value and reads it; a key absent from
            // the input keeps its default. Jackson's valueAsInt, valueAsLong and valueAsDouble
            // return 0 for values they cannot convert, so "track_time_span": "abc" leaves
            // trackTimeSpan at 0.
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                jp.nextToken()
                // switch flags arrive as 0/1 integers
                when (fieldName) {
                    "track_switch" -> trackSwitch = intToBoolean.parse(jp)
                    "track_time_span" -> trackTimeSpan = jp.valueAsInt
                    "can_parking_pop_up_window" -> can_parking_pop_up_window = jp.valueAsInt
                    "out2out_penalty_currency" -> currency = jp.valueAsInt
                    "restrict_parking" -> limitedFence = LimitedFenceConfig.nullAdapter().parse(jp)
                    "showNoParkingIconMapLevelMax" -> showNoParkingIconMapLevelMax = jp.valueAsDouble
                    "showNoParkingIconMapLevelMin" -> showNoParkingIconMapLevelMin = jp.valueAsDouble
                    "can_parking_penalty_switch" -> can_parking_penalty_switch = jp.valueAsInt
                    "out2out_penalty_amount" -> penalty = jp.valueAsLong
                    "out2out_penalty_switch" -> `switch` = intToBoolean.parse(jp)
                    "scan_code_before_lock_switch" -> scanCodeBeforeSwitch = intToBoolean.parse(jp)
                    else -> JsonAdapterGlobalConfig.logUnknownField(fieldName, this)
                }
                // Steps past any object or array value that was not read, such as an unknown key
                // holding [1,2], so the next nextToken lands on a field name; for a scalar it does
                // nothing.
                jp.skipChildren()
            }
            return LotharInfo(penalty,
                currency,
                `switch`,
                scanCodeBeforeSwitch,
                can_parking_penalty_switch,
                can_parking_pop_up_window,
                limitedFence,
                trackSwitch,
                trackTimeSpan,
                showNoParkingIconMapLevelMax,
                showNoParkingIconMapLevelMin)
        }

        override fun serializeFields(t: LotharInfo, jg: JsonGenerator) {
            jg.writeNumberField("out2out_penalty_amount", t.penalty)
            jg.writeNumberField("out2out_penalty_currency", t.currency)
            jg.writeFieldName("out2out_penalty_switch")
            intToBoolean.serialize(t.`switch`, jg, true)
            jg.writeFieldName("scan_code_before_lock_switch")
            intToBoolean.serialize(t.scanCodeBeforeSwitch, jg, true)
            jg.writeNumberField("can_parking_penalty_switch", t.can_parking_penalty_switch)
            jg.writeNumberField("can_parking_pop_up_window", t.can_parking_pop_up_window)
            // Because a null fence is not written, parsing this output again leaves limitedFence
            // null, as it was before.
            if (t.limitedFence != null) {
                jg.writeFieldName("restrict_parking")
                LimitedFenceConfig.serialize(t.limitedFence, jg, true)
            }
            jg.writeFieldName("track_switch")
            intToBoolean.serialize(t.trackSwitch, jg, true)
            jg.writeNumberField("track_time_span", t.trackTimeSpan)
            jg.writeNumberField("showNoParkingIconMapLevelMax", t.showNoParkingIconMapLevelMax)
            jg.writeNumberField("showNoParkingIconMapLevelMin", t.showNoParkingIconMapLevelMin)
        }
    }
}
