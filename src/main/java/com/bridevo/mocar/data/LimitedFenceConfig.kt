/*
 * Reads and writes a three-field parking-restriction setting as a JSON object through its
 * companion adapter. parse walks the object key by key, starting from defaults equal to empty, and
 * serializeFields writes the same three keys back, with the switch and picture going through
 * intToBoolean and nullOrNonEmptyString.
 */
package com.bridevo.mocar.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable
import org.zaldafen.kotlinparsergenerator.JsonAdapterGlobalConfig
import org.zaldafen.kotlinparsergenerator.ObjectJsonAdapter

data class LimitedFenceConfig(
    @JvmField val limitedSwitch: Boolean,
    @JvmField val limitedFine: Long,
    @JvmField val limitedEduWindowPic: String?,
) : Serializable {
    companion object : ObjectJsonAdapter<LimitedFenceConfig>() {
        /**
         * Returned for non-object input; its values match parse's starting defaults, so an object
         * with no known keys also yields a value equal to this.
         */
        override val empty: LimitedFenceConfig = LimitedFenceConfig(limitedSwitch = false, 0, null)

        override fun parse(jp: JsonParser): LimitedFenceConfig {
            // anything other than an object is skipped and read as the empty value
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return empty
            }
            var limitedSwitch = false
            var limitedFine: Long = 0
            var limitedEduWindowPic: String? = null
            // Each pass reads a key, then advances to its value; the object's closing brace ends
            // the loop.
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                jp.nextToken()
                when(fieldName) {
                    "restrict_parking_switch" -> limitedSwitch = intToBoolean.parse(jp)
                    "restrict_parking_amount" -> limitedFine = jp.valueAsLong
                    "restrictParkingPic" -> limitedEduWindowPic = nullOrNonEmptyString.parse(jp)
                    else -> JsonAdapterGlobalConfig.logUnknownField(fieldName, this)
                }
                // If the current token still opens an object or array, as an unknown key's nested
                // value can, Jackson skips to its matching end so the next nextToken lands on the
                // following key; on a scalar value this does nothing.
                jp.skipChildren()
            }
            return LimitedFenceConfig(limitedSwitch, limitedFine, limitedEduWindowPic)
        }

        override fun serializeFields(t: LimitedFenceConfig, jg: JsonGenerator) {
            jg.writeFieldName("restrict_parking_switch")
            intToBoolean.serialize(t.limitedSwitch, jg, true)
            jg.writeNumberField("restrict_parking_amount", t.limitedFine)
            jg.writeFieldName("restrictParkingPic")
            nullOrNonEmptyString.serialize(t.limitedEduWindowPic, jg, true)
        }
    }

}
