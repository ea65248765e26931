/*
 * Converts a JSON object into a record of ride and send counts plus four message texts, and writes
 * it back out, with the companion object acting as the streaming Jackson adapter. parse accepts
 * fields in any order, gives missing ones 0 or "", and logs names it does not know. Input that is
 * not an object returns the shared empty instance. serializeFields writes all nine fields under
 * the same names parse reads, so its output parses back to an equal value.
 */
package com.bridevo.mocar.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken

import java.io.Serializable

import kotlin.jvm.JvmField

import org.zaldafen.kotlinparsergenerator.JsonAdapterGlobalConfig
import org.zaldafen.kotlinparsergenerator.ObjectJsonAdapter

data class MFanciCardShareInfo(
    @JvmField val rideCount: Int,
    @JvmField val sendCount: Int,
    @JvmField val rideCountDone: Int,
    @JvmField val sendCountDone: Int,
    @JvmField val expireMessage: String,
    @JvmField val rideCountMessage: String,
    @JvmField val rideCardGiftMessage: String,
    @JvmField val rideCardTipMessage: String,
    // 免费开关 0：关  1：开
    @JvmField val isFreeRide: Int
) : Serializable {
    companion object : ObjectJsonAdapter<MFanciCardShareInfo>() {
        /**
         * Returned for any non-object input. Its values match the defaults parse starts from, so
         * an empty JSON object also yields a value equal to this.
         */
        override val empty: MFanciCardShareInfo =
            MFanciCardShareInfo(0, 0, 0, 0, "", "", "", "", 0)

        override fun parse(jp: JsonParser): MFanciCardShareInfo {
            // A null token or an array falls here; skipChildren consumes the whole array so the
            // caller's parser is left after it.
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return empty
            }
            // Each field starts at the same default as empty. For example, {"rideCount":3} gives
            // rideCount 3 and every other field 0 or "".
            var rideCount = 0
            var sendCount = 0
            var rideCountDone = 0
            var sendCountDone = 0
            var expireMessage = ""
            var rideCountMessage = ""
            var rideCardGiftMessage = ""
            var rideCardTipMessage = ""
            var isFreeRide = 0
            // Each pass starts on a FIELD_NAME token, and the loop ends on this object's
            // END_OBJECT.
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                // Moves onto the value so the branches below read the value and not the name.
                jp.nextToken()
                when (fieldName) {
                    "expireMessage" -> expireMessage = jp.getValueAsString("")
                    "rideCountDone" -> rideCountDone = jp.valueAsInt
                    "rideCount" -> rideCount = jp.valueAsInt
                    "sendCount" -> sendCount = jp.valueAsInt
                    "rideCountMessage" -> rideCountMessage = jp.getValueAsString("")
                    "rideCardGiftMessage" -> rideCardGiftMessage = jp.getValueAsString("")
                    "rideCardTipMessage" -> rideCardTipMessage = jp.getValueAsString("")
                    "sendCountDone" -> sendCountDone = jp.valueAsInt
                    "isFreeRide" -> isFreeRide = jp.valueAsInt
                    else -> JsonAdapterGlobalConfig.logUnknownField(fieldName, this)
                }
                // This does nothing after a scalar value. If an unknown field holds an object or
                // array, it skips that nested content so the next nextToken lands on the following
                // field name.
                jp.skipChildren()
            }
            return MFanciCardShareInfo(
                rideCount, sendCount, rideCountDone, sendCountDone, expireMessage,
                rideCountMessage, rideCardGiftMessage, rideCardTipMessage, isFreeRide
            )
        }

        /**
         * Writes only the name/value pairs in a fixed order; the enclosing object start and end
         * are not written here.
         */
        override fun serializeFields(t: MFanciCardShareInfo, jg: JsonGenerator) {
            jg.writeNumberField("rideCount", t.rideCount)
            jg.writeNumberField("sendCount", t.sendCount)
            jg.writeNumberField("rideCountDone", t.rideCountDone)
            jg.writeNumberField("sendCountDone", t.sendCountDone)
            jg.writeStringField("expireMessage", t.expireMessage)
            jg.writeStringField("rideCountMessage", t.rideCountMessage)
            jg.writeStringField("rideCardGiftMessage", t.rideCardGiftMessage)
            jg.writeStringField("rideCardTipMessage", t.rideCardTipMessage)
            jg.writeNumberField("isFreeRide", t.isFreeRide)
        }
    }
}
