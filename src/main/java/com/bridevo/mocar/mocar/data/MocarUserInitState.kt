/*
 * Carries a user's starting state: an optional car booking, an optional order summary, a new-user
 * flag and a display type, and maps it to and from JSON. The two nested objects use keys ending in
 * "VO" and are written only when present, so a null one leaves no key at all. Parsing reads each
 * nested object back through that type's null adapter and leaves the field null when its key is
 * absent.
 */
package com.bridevo.mocar.mocar.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable
import org.zaldafen.kotlinparsergenerator.JsonAdapterGlobalConfig
import org.zaldafen.kotlinparsergenerator.ObjectJsonAdapter

data class MocarUserInitState(
    @JvmField
    val userCarBooking: UserMocarBooking?,
    @JvmField
    val carOrderSummary: MocarOrderSummary?,
    @JvmField
    val isNew: Boolean,
    @JvmField
    val displayType: Int
) : Serializable {
    companion object : ObjectJsonAdapter<MocarUserInitState>() {
        override val empty = MocarUserInitState(null, null, false, 0)

        override fun serializeFields(t: MocarUserInitState, jg: JsonGenerator) {

            // apply runs only for a non-null value, so the field name and the nested object are
            // written together or not at all.
            t.userCarBooking?.apply {
                jg.writeFieldName("userCarBookingVO")
                UserMocarBooking.serialize(this, jg, true)
            }
            t.carOrderSummary?.apply {
                jg.writeFieldName("carOrderSummaryVO")
                MocarOrderSummary.serialize(this, jg, true)
            }
            jg.writeBooleanField("isNew", t.isNew)
            jg.writeNumberField("displayType", t.displayType)
        }

        override fun parse(jp: JsonParser): MocarUserInitState {
            // anything but an object yields the empty value
            if (jp.currentToken !== JsonToken.START_OBJECT) {
                jp.skipChildren()
                return empty
            }
            var userCarBooking: UserMocarBooking? = null
            var carOrderSummary: MocarOrderSummary? = null
            var isNew = false
            var displayType = 0

            // fields loop
            while (jp.nextToken() !== JsonToken.END_OBJECT) {
                val fieldname = jp.currentName
                jp.nextToken() // move to value, or START_OBJECT/START_ARRAY
                when (fieldname) {
                    "userCarBookingVO" -> {
                        // This uses the nested type's null adapter, whose nullable result is
                        // stored directly in the nullable field.
                        userCarBooking = UserMocarBooking.nullAdapter().parse(jp)
                    }
                    "carOrderSummaryVO" -> {
                        carOrderSummary = MocarOrderSummary.nullAdapter().parse(jp)
                    }
                    "isNew" -> {
                        // Jackson gives true for true, a nonzero integer or the text "true". A
                        // null value or anything else gives false.
                        isNew = jp.valueAsBoolean
                    }
                    "displayType" -> {
                        displayType = jp.valueAsInt
                    }
                    else -> {
                        JsonAdapterGlobalConfig.logUnknownField(fieldname, MocarUserInitState)
                    }
                }
                jp.skipChildren()
            }

            // construction
            return MocarUserInitState(
                userCarBooking = userCarBooking,
                carOrderSummary = carOrderSummary,
                isNew = isNew,
                displayType = displayType
            )
        }
    }
}
