/*
 * Jackson streaming adapter for the envelope {"data": booking}. parse returns empty unless the
 * parser sits on START_OBJECT. Inside an object, each field name is read, the parser moves to its
 * value, and only "data" is parsed through UserMocarBooking; other fields are logged. When "data"
 * is absent, UserMocarBooking.empty is used.
 */
package com.bridevo.mocar.mocar.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken

import java.io.Serializable

import org.zaldafen.kotlinparsergenerator.JsonAdapterGlobalConfig
import org.zaldafen.kotlinparsergenerator.ObjectJsonAdapter

data class MocarBookingResponse(@JvmField val data: UserMocarBooking): Serializable {
    companion object: ObjectJsonAdapter<MocarBookingResponse>() {
        override val empty = MocarBookingResponse(UserMocarBooking.empty)

        /**
         * Writes only the data field, delegating its body to UserMocarBooking.serialize.
         */
        override fun serializeFields(t: MocarBookingResponse, jg: JsonGenerator) {
            jg.writeFieldName("data")
            UserMocarBooking.serialize(t.data, jg, true)
        }

        override fun parse(jp: JsonParser): MocarBookingResponse {
            return if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                empty
            } else {
                var data: UserMocarBooking = UserMocarBooking.empty
                while (jp.nextToken() != JsonToken.END_OBJECT) {
                    val fieldName = jp.currentName
                    jp.nextToken()  // move to value, or START_OBJECT/START_ARRAY

                    when (fieldName) {
                        "data" -> data = UserMocarBooking.parse(jp)
                        else -> JsonAdapterGlobalConfig.logUnknownField(fieldName, MocarBookingResponse)
                    }
                    // skipChildren does nothing on a scalar value or on an end token. On an
                    // unparsed object or array it jumps to the matching end, so the next loop step
                    // reads the following field name.
                    jp.skipChildren()
                }
                MocarBookingResponse(data)
            }
        }
    }
}
