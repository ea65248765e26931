/*
 * Converts a sale entry of four strings to and from a flat JSON object through its companion
 * adapter. parse collects the fields from a Jackson token stream into locals and builds the object
 * once the closing brace is reached. serializeFields writes the same four names back.
 */
package com.bridevo.mocar.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable
import kotlin.jvm.JvmField
import org.zaldafen.kotlinparsergenerator.JsonAdapterGlobalConfig
import org.zaldafen.kotlinparsergenerator.ObjectJsonAdapter

data class CouponSale(
    @JvmField val saleTitle: String,
	@JvmField val salePromotion: String,
	@JvmField val saleAction: String,
	@JvmField val saleActionLink: String,
) : Serializable {
	companion object : ObjectJsonAdapter<CouponSale>() {
		/**
		 * Returned when the current token is not an object start, so the caller gets four empty
		 * strings instead of an exception.
		 */
		override val empty: CouponSale = CouponSale("", "", "", "")

		override fun parse(jp: JsonParser): CouponSale {
			return if (jp.currentToken != JsonToken.START_OBJECT) {
				jp.skipChildren()
				empty
			} else {
				var saleTitle = ""
				var salePromotion = ""
				var saleAction = ""
				var saleActionLink = ""
				// Absent keys keep "" and a repeated key keeps its last value;
				// {"saleTitle":"A","x":{"y":1}} gives title A, logs x and leaves the rest empty.
				while (jp.nextToken() != JsonToken.END_OBJECT) {
					val fieldName = jp.currentName
					jp.nextToken()
					when (fieldName) {
						"salePromotion" -> salePromotion = jp.getValueAsString("")
						"saleActionLink" -> saleActionLink = jp.getValueAsString("")
						"saleTitle" -> saleTitle = jp.getValueAsString("")
						"saleAction" -> saleAction = jp.getValueAsString("")
						else -> JsonAdapterGlobalConfig.logUnknownField(fieldName, CouponSale)
					}
					// Moves past a nested object or array value, so the next nextToken lands on
					// the following key and not inside that value.
					jp.skipChildren()
				}
				CouponSale(saleTitle, salePromotion, saleAction, saleActionLink)
			}
		}

		/**
		 * Writes the fields only, with no enclosing braces, under the names parse reads.
		 */
		override fun serializeFields(t: CouponSale, jg: JsonGenerator) {
			jg.writeStringField("saleTitle", t.saleTitle)
			jg.writeStringField("salePromotion", t.salePromotion)
			jg.writeStringField("saleAction", t.saleAction)
			jg.writeStringField("saleActionLink", t.saleActionLink)
		}
	}
}
