/*
 * Holds one step of a user guide, with a title, a picture URL, lines of text and a step number,
 * and converts it to and from JSON through its companion adapter. Serialization writes the four
 * fields in a fixed order and hands the content list to a string array adapter. Parsing accepts
 * the same keys in any order, keeps the defaults for absent keys and returns the empty guide when
 * the input is not an object.
 */
package com.bridevo.mocar.mocar.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable
import org.zaldafen.kotlinparsergenerator.JsonAdapter
import org.zaldafen.kotlinparsergenerator.JsonAdapterGlobalConfig
import org.zaldafen.kotlinparsergenerator.ObjectJsonAdapter

data class MocarUserGuide(
        @JvmField
        val title: String,
        @JvmField
        val picUrl: String,
        @JvmField
        val content: List<String>,
        @JvmField
        val stepNo: Int
) : Serializable {
    companion object : ObjectJsonAdapter<MocarUserGuide>() {
        override val empty = MocarUserGuide("", "", emptyList(), 0)

        override fun serializeFields(t: MocarUserGuide, jg: JsonGenerator) {

            jg.writeStringField("title", t.title)
            jg.writeStringField("picUrl", t.picUrl)
            jg.writeFieldName("content")
            JsonAdapter.stringAdapter.arrayAdapter().serialize(t.content, jg, true)
            jg.writeNumberField("stepNo", t.stepNo)
        }

        override fun parse(jp: JsonParser): MocarUserGuide {
            // anything but an object yields the empty value
            if (jp.currentToken !== JsonToken.START_OBJECT) {
                jp.skipChildren()
                return empty
            }
            var title = ""
            var picUrl = ""
            var content: List<String> = emptyList()
            var stepNo: Int = 0
            // fields loop
            while (jp.nextToken() !== JsonToken.END_OBJECT) {
                val fieldname = jp.currentName
                jp.nextToken() // move to value, or START_OBJECT/START_ARRAY
                when (fieldname) {
                    "title" -> {
                        title = jp.getValueAsString("")
                    }
                    "picUrl" -> {
                        picUrl = jp.getValueAsString("")
                    }
                    "content" -> {
                        content = JsonAdapter.stringAdapter.arrayAdapter().parse(jp)
                    }
                    "stepNo" -> {
                        // A missing or null stepNo gives 0, a numeric string such as "3" gives 3,
                        // and a non-numeric string gives 0.
                        stepNo = jp.valueAsInt
                    }
                    else -> {
                        JsonAdapterGlobalConfig.logUnknownField(fieldname, MocarUserGuide)
                    }
                }
                // When the value just read opens an object or array, this skips to its matching
                // end so the next nextToken lands on a field name. After a scalar it does nothing.
                // A key seen twice keeps its last value.
                jp.skipChildren()
            }

            // construction
            return MocarUserGuide(title = title, picUrl = picUrl, content = content, stepNo = stepNo)
        }
    }
}
