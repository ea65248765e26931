/*
 * Maps the deposit and month-card settings between JSON and an immutable class through its
 * companion adapter. parse walks the object's fields once and builds the instance after the
 * closing brace. It decodes the three flags with intToBoolean and the free ride time with
 * minutesToSeconds. serializeFields writes each property back under the name parse expects,
 * through the same converters, so the two stay in step.
 */
package com.bridevo.mocar.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable
import kotlin.jvm.JvmField
import org.zaldafen.kotlinparsergenerator.JsonAdapterGlobalConfig
import org.zaldafen.kotlinparsergenerator.ObjectJsonAdapter

data class DepositConfig(
    @JvmField val freeTryOn: Boolean,
	@JvmField val rideResultMonthCardHintOn: Boolean,
	@JvmField val payMonthCardOn: Boolean,
	@JvmField val freeDepositTipDown: String,
	@JvmField val freeDepositTipUp: String,
	@JvmField val maxCardDay: Int,
	@JvmField val cardFreeRideTime: Long,
	@JvmField val depositBenefitTipDown: String,
	@JvmField val depositBenefitTipUp: String,
	@JvmField val freeUserWarning: String,
) : Serializable {
	companion object : ObjectJsonAdapter<DepositConfig>() {
		/**
		 * Fallback for non-object input: all flags off, zero counts and empty texts.
		 */
		override val empty: DepositConfig = DepositConfig(false, false, false, "", "", 0, 0L, "", "", "")

		override fun parse(jp: JsonParser): DepositConfig {
			// Anything other than an object start, including JSON null, is skipped and yields
			// empty instead of failing.
			return if (jp.currentToken != JsonToken.START_OBJECT) {
				jp.skipChildren()
				empty
			} else {
				// These defaults match empty, so a key missing from the object leaves its property
				// at the empty value.
				var freeTryOn = false
				var rideResultMonthCardHintOn = false
				var payMonthCardOn = false
				var freeDepositTipDown = ""
				var freeDepositTipUp = ""
				var maxCardDay = 0
				var cardFreeRideTime = 0L
				var depositBenefitTipDown = ""
				var depositBenefitTipUp = ""
				var freeUserWarning = ""
				while (jp.nextToken() != JsonToken.END_OBJECT) {
					val fieldName = jp.currentName
					jp.nextToken()
					// Keys may come in any order, and a key seen twice keeps its later value. Each
					// branch reads the value token the parser now stands on. For maxCardDay,
					// valueAsInt falls back to 0 when the token can't be read as a number.
					when (fieldName) {
						"depositBenefitTipDown" -> depositBenefitTipDown = jp.getValueAsString("")
						"freeTryOn" -> freeTryOn = intToBoolean.parse(jp)
						// sent in minutes, kept in seconds
						"cardFreeRideTime" -> cardFreeRideTime = minutesToSeconds.parse(jp)
						// the wire name differs from the property name
						"orderEndMonthCardHint" -> rideResultMonthCardHintOn = intToBoolean.parse(jp)
						"freeUserWarning" -> freeUserWarning = jp.getValueAsString("")
						"depositBenefitTipUp" -> depositBenefitTipUp = jp.getValueAsString("")
						"freeDepositTipUp" -> freeDepositTipUp = jp.getValueAsString("")
						"payMonthCardOn" -> payMonthCardOn = intToBoolean.parse(jp)
						"maxCardDay" -> maxCardDay = jp.valueAsInt
						"freeDepositTipDown" -> freeDepositTipDown = jp.getValueAsString("")
						else -> JsonAdapterGlobalConfig.logUnknownField(fieldName, DepositConfig)
					}
					// Skips the body of an object or array value, typically an unknown field's, so
					// the loop resumes at the next key.
					jp.skipChildren()
				}
				// The arguments are positional and follow the constructor order, not the order in
				// which keys were matched.
				DepositConfig(freeTryOn, rideResultMonthCardHintOn, payMonthCardOn, freeDepositTipDown,
						freeDepositTipUp, maxCardDay, cardFreeRideTime, depositBenefitTipDown, depositBenefitTipUp,
						freeUserWarning)
			}
		}

		/**
		 * Wire names match those in parse, including orderEndMonthCardHint for
		 * rideResultMonthCardHintOn, so output read back by parse restores these properties.
		 */
		override fun serializeFields(t: DepositConfig, jg: JsonGenerator) {
			jg.writeFieldName("freeTryOn")
			intToBoolean.serialize(t.freeTryOn, jg, true)
			jg.writeFieldName("orderEndMonthCardHint")
			intToBoolean.serialize(t.rideResultMonthCardHintOn, jg, true)
			jg.writeFieldName("payMonthCardOn")
			intToBoolean.serialize(t.payMonthCardOn, jg, true)
			jg.writeStringField("freeDepositTipDown", t.freeDepositTipDown)
			jg.writeStringField("freeDepositTipUp", t.freeDepositTipUp)
			jg.writeNumberField("maxCardDay", t.maxCardDay)
			jg.writeFieldName("cardFreeRideTime")
			// Uses the same converter object that read this field in parse.
			minutesToSeconds.serialize(t.cardFreeRideTime, jg, true)
			jg.writeStringField("depositBenefitTipDown", t.depositBenefitTipDown)
			jg.writeStringField("depositBenefitTipUp", t.depositBenefitTipUp)
			jg.writeStringField("freeUserWarning", t.freeUserWarning)
		}
	}
}
