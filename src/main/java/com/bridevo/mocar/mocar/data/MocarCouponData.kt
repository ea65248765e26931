/*
 * Holds a coupon id, two fee amounts and a flag, and maps them to and from JSON through the
 * companion's Jackson streaming adapter. parse reads one object into locals and builds the
 * instance at its closing brace; serializeFields writes the same four keys back.
 */
package com.bridevo.mocar.mocar.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable
import org.zaldafen.kotlinparsergenerator.JsonAdapterGlobalConfig
import org.zaldafen.kotlinparsergenerator.ObjectJsonAdapter

data class MocarCouponData(
    @JvmField val couponId: String,
    @JvmField val deductionFee: Double,
    @JvmField val hasCoupon: Boolean,
    @JvmField val payFee: Double
) : Serializable {

    companion object : ObjectJsonAdapter<MocarCouponData>() {

        /**
         * Matches the starting values of the locals in parse, so an object with none of the four
         * keys parses equal to this.
         */
        override val empty: MocarCouponData = MocarCouponData(
            "", 0.0, false, 0.0
        )

        // couponId is carried in JSON under the key "couponUserId".
        override fun parse(jp: JsonParser): MocarCouponData {
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return empty
            } else {
                var couponId = ""
                var deductionFee = 0.0
                var hasCoupon = false
                var payFee = 0.0
                while (jp.nextToken() != JsonToken.END_OBJECT) {
                    val fieldName = jp.currentName
                    jp.nextToken()
                    // valueAsDouble and valueAsBoolean fall back to 0.0 and false when a value
                    // can't be converted, such as null; a repeated key keeps its last value.
                    when (fieldName) {
                        "couponUserId" -> couponId = jp.getValueAsString("")
                        "deductionFee" -> deductionFee = jp.valueAsDouble
                        "hasCoupon" -> hasCoupon = jp.valueAsBoolean
                        "payFee" -> payFee = jp.valueAsDouble
                        else -> JsonAdapterGlobalConfig.logUnknownField(fieldName, MocarCouponData)
                    }
                    // Skips a nested object or array value so the loop's next token is the
                    // following field name or the closing brace.
                    jp.skipChildren()
                }
                return MocarCouponData(couponId, deductionFee, hasCoupon, payFee)
            }
        }

        override fun serializeFields(t: MocarCouponData, jg: JsonGenerator) {
            // Uses the same key that parse reads, so a serialized coupon keeps its id when parsed
            // again.
            jg.writeStringField("couponUserId", t.couponId)
            jg.writeNumberField("deductionFee", t.deductionFee)
            jg.writeBooleanField("hasCoupon", t.hasCoupon)
            jg.writeNumberField("payFee", t.payFee)
        }
    }
}
