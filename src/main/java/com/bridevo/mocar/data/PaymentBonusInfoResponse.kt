/*
 * Wraps an MPaymentInfo found under the "object" key of a JSON response, with a companion that
 * parses and writes it through Jackson streaming calls. The parser must already sit on the
 * object's opening token. parse then reads fields until END_OBJECT, hands "object" to
 * MPaymentInfo.parse and passes unknown keys to JsonAdapterGlobalConfig.logUnknownField.
 */
package com.bridevo.mocar.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable
import kotlin.jvm.JvmField
import org.zaldafen.kotlinparsergenerator.JsonAdapterGlobalConfig
import org.zaldafen.kotlinparsergenerator.ObjectJsonAdapter

data class PaymentBonusInfoResponse(
    @JvmField
    val data: MPaymentInfo
) : Serializable {
    companion object : ObjectJsonAdapter<PaymentBonusInfoResponse>() {
        private val emptyPaymentBonus = PaymentBonusInfoResponse(MPaymentInfo.empty)
        override val empty: PaymentBonusInfoResponse
            get() = emptyPaymentBonus

        override fun parse(jp: JsonParser): PaymentBonusInfoResponse {
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return empty
            }

            var data: MPaymentInfo = MPaymentInfo.empty
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                // Moves from the field name onto its value before the dispatch. If a key repeats,
                // the later value replaces the earlier one.
                jp.nextToken()
                when (fieldName) {
                    "object" -> data = MPaymentInfo.parse(jp)
                    else -> JsonAdapterGlobalConfig.logUnknownField(fieldName, this)
                }
                jp.skipChildren()
            }
            return PaymentBonusInfoResponse(data)
        }

        override fun serializeFields(t: PaymentBonusInfoResponse, jg: JsonGenerator) {
            jg.writeFieldName("object")
            MPaymentInfo.serialize(t.data, jg, true)
        }


    }
}
