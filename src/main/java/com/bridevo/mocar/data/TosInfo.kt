/*
 * Holds terms-of-service details and converts them to and from JSON using a streaming Jackson
 * parser and generator. The companion adapter reads one JSON object and maps server keys onto
 * properties with other names, such as contractType to type and popTitle to dialogMessage.
 * serializeFields writes the same keys back, so any rename must change parse and serializeFields
 * together. Input that is not an object yields the shared empty value.
 */
package com.bridevo.mocar.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable
import kotlin.jvm.JvmField
import org.zaldafen.kotlinparsergenerator.JsonAdapterGlobalConfig
import org.zaldafen.kotlinparsergenerator.ObjectJsonAdapter

data class TosInfo(
    @JvmField
    val status: Int,

    @JvmField
    val type: Int,

    @JvmField
    val dialogMessage: String,

    @JvmField
    val pageTitle: String,

    @JvmField
    val url: String?,

    @JvmField
    val popUrl: String?,

    @JvmField
    val readButDisagree: Boolean
) : Serializable {

    companion object : ObjectJsonAdapter<TosInfo>() {
        /**
         * Uses the same defaults as the local variables in parse, so a missing field and a missing
         * object produce matching values.
         */
        override val empty: TosInfo = TosInfo(0, 0, "", "", null, null, false)

        override fun parse(jp: JsonParser): TosInfo {
            // A non-object token, such as null or an array, is skipped whole so the parser ends
            // past it.
            return if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                empty
            } else {
                var status = 0
                var type = 0
                var dialogMessage = ""
                var pageTitle = ""
                var url: String? = null
                var popUrl: String? = null
                var readButDisagree = false
                while (jp.nextToken() != JsonToken.END_OBJECT) {
                    val fieldName = jp.currentName
                    // Moves from the field name to its value before the value is read.
                    jp.nextToken()
                    when (fieldName) {
                        "status" -> status = jp.valueAsInt
                        "contractType" -> type = jp.valueAsInt
                        "popTitle" -> dialogMessage = jp.getValueAsString("")
                        "contractTitle" -> pageTitle = jp.getValueAsString("")
                        "contractH5" -> url = nullOrNonEmptyString.parse(jp)
                        "popUrl" -> popUrl = nullOrNonEmptyString.parse(jp)
                        "readButDisagree" -> readButDisagree = jp.valueAsBoolean
                        else -> JsonAdapterGlobalConfig.logUnknownField(fieldName, this)
                    }
                    // Skips a nested object or array that was not read, for example under an
                    // unknown key, so the next loop turn lands on a field name. After a scalar it
                    // does nothing.
                    jp.skipChildren()
                }
                TosInfo(status, type, dialogMessage, pageTitle, url, popUrl, readButDisagree)
            }
        }

        override fun serializeFields(t: TosInfo, jg: JsonGenerator) {
            jg.writeNumberField("status", t.status)
            jg.writeNumberField("contractType", t.type)
            jg.writeStringField("popTitle", t.dialogMessage)
            jg.writeStringField("contractTitle", t.pageTitle)
            jg.writeFieldName("contractH5")
            nullOrNonEmptyString.serialize(t.url, jg, true)
            jg.writeFieldName("popUrl")
            nullOrNonEmptyString.serialize(t.popUrl, jg, true)
            jg.writeBooleanField("readButDisagree", t.readButDisagree)
        }
    }
}
