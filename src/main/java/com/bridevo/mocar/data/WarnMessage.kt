/*
 * Holds a warning's code, title and text. Its companion reads one from a Jackson streaming parser
 * and writes its fields to a generator for the adapter base class.
 */
package com.bridevo.mocar.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import kotlin.jvm.JvmField
import org.zaldafen.kotlinparsergenerator.JsonAdapterGlobalConfig
import org.zaldafen.kotlinparsergenerator.ObjectJsonAdapter
import java.io.Serializable

data class WarnMessage(
    @JvmField val warnCode: Int,
    @JvmField val title: String,
    @JvmField val message: String
) : Serializable {

  companion object : ObjectJsonAdapter<WarnMessage>() {
    override val empty: WarnMessage = WarnMessage(0, "", "")

    override fun parse(jp: JsonParser): WarnMessage {
      // A value that is not an object, such as null or an array, is skipped whole and gives code 0
      // with empty strings instead of an error.
      if (jp.currentToken != JsonToken.START_OBJECT){ jp.skipChildren(); return empty }
      var warnCode = 0
      var title = ""
      var message = ""
      while (jp.nextToken() != JsonToken.END_OBJECT) {
        val fieldName = jp.currentName
        // Steps onto the value. The skipChildren call below then passes over any nested object or
        // array, so an unknown field holding one does not break the loop. Fields that are absent
        // keep their defaults.
        jp.nextToken()
        when (fieldName) {
          "warnCode" -> warnCode = jp.valueAsInt
          "title" -> title = jp.getValueAsString("")
          "message" -> message = jp.getValueAsString("")
          else -> JsonAdapterGlobalConfig.logUnknownField(fieldName, this)
        }
        jp.skipChildren()
      }
      return WarnMessage(
        warnCode,
        title,
        message
      )
    }

    override fun serializeFields(t: WarnMessage, jg: JsonGenerator) {
      jg.writeNumberField("warnCode", t.warnCode)
      jg.writeStringField("title", t.title)
      jg.writeStringField("message", t.message)
    }
  }
}
