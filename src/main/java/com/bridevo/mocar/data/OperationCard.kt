/*
 * Models a promotional card and converts it to and from JSON through its companion adapter. Three
 * JSON keys differ from the property names: "imgUrl" fills image, "button" fills actionTitle and
 * "landingUrl" fills action, and those three go through nullOrNonEmptyString in both directions.
 * parse accepts keys in any order into local defaults and builds the card once the object ends,
 * while serializeFields writes every field in a fixed order.
 */
package com.bridevo.mocar.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import org.zaldafen.kotlinparsergenerator.JsonAdapterGlobalConfig
import org.zaldafen.kotlinparsergenerator.ObjectJsonAdapter
import java.io.Serializable

@JsonParserGenerator
data class OperationCard(
    @AdaptString
    @JvmField
    val title: String,
    @AdaptString
    @JvmField
    val body: String,
    @AdaptNullOrNonEmptyString
    @AdaptFieldCustomized(key = "imgUrl", adapter = AdaptNullOrNonEmptyString::class)
    @JvmField
    val image: String?,
    @AdaptNullOrNonEmptyString
    @AdaptFieldCustomized(key = "button", adapter = AdaptNullOrNonEmptyString::class)
    @JvmField
    val actionTitle: String?,
    @AdaptNullOrNonEmptyString
    @AdaptFieldCustomized(key = "landingUrl", adapter = AdaptNullOrNonEmptyString::class)
    @JvmField
    val action: String?,

    @AdaptLong
    @JvmField
    val startTime: Long,
    @AdaptLong
    @JvmField
    val endTime: Long,
    @AdaptInt
    @JvmField
    val frequency: Int,
    @AdaptInt
    @Deprecated("Should not be in API layer!!!")
    @JvmField
    val drawableId: Int
) : Serializable {
    /**
     * Builds a card with only text and a drawable. image, actionTitle and action stay null and
     * startTime, endTime and frequency are 0, so OperationCard("A", "B", 5) yields a card with
     * drawableId 5 and no action.
     */
    constructor(title: String, body: String, drawableId: Int) : this(
        title,
        body,
        null,
        null,
        null,
        0,
        0,
        0,
        drawableId
    )

    companion object : ObjectJsonAdapter<OperationCard>() {
        // Fallback for non-object input, with an empty title and body, null optional strings and
        // zero numbers.
        override val empty: OperationCard = OperationCard("", "", null, null, null, 0L, 0L, 0, 0)

        override fun parse(jp: JsonParser): OperationCard {
            return if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                empty
            } else {
                var title: String = ""
                var body: String = ""
                var image: String? = null
                var actionTitle: String? = null
                var action: String? = null
                var startTime: Long = 0L
                var endTime: Long = 0L
                var frequency: Int = 0
                var drawableId: Int = 0
                // Numeric keys use Jackson's valueAsLong and valueAsInt, which give 0 when the
                // value cannot be converted. Title and body use getValueAsString with "" as the
                // default, so a null title becomes "" instead of failing the parse.
                while (jp.nextToken() != JsonToken.END_OBJECT) {
                    val fieldName = jp.currentName
                    jp.nextToken()
                    when (fieldName) {
                        "startTime" -> startTime = jp.valueAsLong
                        "endTime" -> endTime = jp.valueAsLong
                        "button" -> actionTitle = nullOrNonEmptyString.parse(jp)
                        "imgUrl" -> image = nullOrNonEmptyString.parse(jp)
                        "frequency" -> frequency = jp.valueAsInt
                        "body" -> body = jp.getValueAsString("")
                        "title" -> title = jp.getValueAsString("")
                        "drawableId" -> drawableId = jp.valueAsInt
                        "landingUrl" -> action = nullOrNonEmptyString.parse(jp)
                        else -> JsonAdapterGlobalConfig.logUnknownField(fieldName, OperationCard)
                    }
                    // Moves past a nested object or array under an unknown key so the loop stays
                    // aligned on field names.
                    jp.skipChildren()
                }
                OperationCard(title, body, image, actionTitle, action, startTime, endTime, frequency, drawableId)
            }
        }

        // Writes only the fields, not the enclosing braces. nullOrNonEmptyString handles how a
        // null image, button or landing value is written.
        override fun serializeFields(t: OperationCard, jg: JsonGenerator) {
            jg.writeStringField("title", t.title)
            jg.writeStringField("body", t.body)
            jg.writeFieldName("imgUrl")
            nullOrNonEmptyString.serialize(t.image, jg, true)
            jg.writeFieldName("button")
            nullOrNonEmptyString.serialize(t.actionTitle, jg, true)
            jg.writeFieldName("landingUrl")
            nullOrNonEmptyString.serialize(t.action, jg, true)
            jg.writeNumberField("startTime", t.startTime)
            jg.writeNumberField("endTime", t.endTime)
            jg.writeNumberField("frequency", t.frequency)
            jg.writeNumberField("drawableId", t.drawableId)
        }
    }
}
