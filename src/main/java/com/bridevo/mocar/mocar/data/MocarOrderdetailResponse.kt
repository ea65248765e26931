/*
 * Wraps an order summary under a top-level data key and maps that envelope to and from JSON. parse
 * looks only for data, passes its value to MocarOrderSummary.parse and logs any other key.
 * serializeFields writes data back through the same summary adapter.
 */
package com.bridevo.mocar.mocar.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken

import java.io.Serializable

import kotlin.jvm.JvmField

import org.zaldafen.kotlinparsergenerator.JsonAdapterGlobalConfig
import org.zaldafen.kotlinparsergenerator.ObjectJsonAdapter

data class MocarOrderdetailResponse(
        /*订单详情*/
        @JvmField val data : MocarOrderSummary
) : Serializable {
    companion object : ObjectJsonAdapter<MocarOrderdetailResponse>() {
        /**
         * Holds MocarOrderSummary.empty, which is also what data stays as when the key is absent.
         */
        override val empty: MocarOrderdetailResponse = MocarOrderdetailResponse(MocarOrderSummary.empty)

        override fun parse(jp: JsonParser): MocarOrderdetailResponse {
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return empty
            } else {
                var data = MocarOrderSummary.empty
                while (jp.nextToken() != JsonToken.END_OBJECT) {
                    val fieldName = jp.currentName
                    jp.nextToken()
                    when (fieldName) {
                        "data" -> data = MocarOrderSummary.parse(jp)
                        else -> JsonAdapterGlobalConfig.logUnknownField(fieldName, this)
                    }
                    // Skips the value of an unread key, such as an object under a name other than
                    // data, so the loop ends on this object's own closing brace.
                    jp.skipChildren()
                }
                return MocarOrderdetailResponse(data)
            }
        }

        override fun serializeFields(t: MocarOrderdetailResponse, jg: JsonGenerator) {
            jg.writeFieldName("data")
            MocarOrderSummary.serialize(t.data, jg, true)
        }
    }

}
