/*
 * Wraps a MocarUserInitState under the key "data" and reads and writes that wrapper as JSON.
 * Parsing delegates the inner object to MocarUserInitState.parse, and writing delegates it to
 * MocarUserInitState.serialize after emitting the key. A missing or non-object input falls back to
 * empty values at both levels.
 */
package com.bridevo.mocar.mocar.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import org.zaldafen.kotlinparsergenerator.JsonAdapterGlobalConfig
import org.zaldafen.kotlinparsergenerator.ObjectJsonAdapter
import java.io.IOException
import java.io.Serializable

data class MocarInitStateResponse(
        @JvmField val data: MocarUserInitState
) : Serializable {
    companion object : ObjectJsonAdapter<MocarInitStateResponse>() {
        /**
         * The default for a non-object body. It wraps MocarUserInitState.empty, so data is never
         * null.
         */
        override val empty = MocarInitStateResponse(MocarUserInitState.empty)

        @Throws(IOException::class)
        override fun parse(jp: JsonParser): MocarInitStateResponse =
                if (jp.currentToken != JsonToken.START_OBJECT) {
                    jp.skipChildren()
                    empty
                } else {
                    // Stays MocarUserInitState.empty unless a "data" key appears. If "data"
                    // appears more than once, the last one wins.
                    var data: MocarUserInitState = MocarUserInitState.empty
                    while (jp.nextToken() != JsonToken.END_OBJECT) {
                        val fieldName = jp.currentName
                        // Advances from the key to its value so the nested parser starts on the
                        // value's first token.
                        jp.nextToken()
                        when (fieldName) {
                            "data" -> data = MocarUserInitState.parse(jp)
                            else -> JsonAdapterGlobalConfig.logUnknownField(fieldName, MocarInitStateResponse)
                        }
                        // Ensures that an unknown field with an object or array value is consumed
                        // whole before the next key is read.
                        jp.skipChildren()
                    }
                    MocarInitStateResponse(data)
                }

        @Throws(IOException::class)
        override fun serializeFields(t: MocarInitStateResponse, jg: JsonGenerator) {
            // Only the key is written here, and the inner value follows from the nested adapter.
            jg.writeFieldName("data")
            MocarUserInitState.serialize(t.data, jg, true)
        }

    }
}
