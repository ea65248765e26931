/*
 * Holds an optional icon string read from the "singleclusterurl" key of a JSON object, and its
 * companion parses and writes that one field. parse starts with icon null, so both a missing key
 * and a non-object value give a null icon. The value is read through nullOrNonEmptyString, the
 * same adapter that serializeFields writes with.
 */
package com.bridevo.mocar.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable
import kotlin.jvm.JvmField
import org.zaldafen.kotlinparsergenerator.JsonAdapterGlobalConfig
import org.zaldafen.kotlinparsergenerator.ObjectJsonAdapter

data class OperationIconConfig(
    @JvmField
    val icon: String?
) : Serializable {
    companion object : ObjectJsonAdapter<OperationIconConfig>() {
        private val emptyConfig: OperationIconConfig = OperationIconConfig(null)

        override val empty: OperationIconConfig
            get() = emptyConfig
        override fun parse(jp: JsonParser): OperationIconConfig {
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return empty
            }

            var icon: String? = null
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                jp.nextToken()
                when (fieldName) {
                    "singleclusterurl" -> icon = nullOrNonEmptyString.parse(jp)

                    else -> JsonAdapterGlobalConfig.logUnknownField(fieldName, this)
                }
                // After the value is read, skipChildren passes over any nested object or array
                // left unread, so the next nextToken lands on a field name or END_OBJECT.
                jp.skipChildren()
            }
            return OperationIconConfig(icon)
        }

        override fun serializeFields(t: OperationIconConfig, jg: JsonGenerator) {

            jg.writeFieldName("singleclusterurl")
            nullOrNonEmptyString.serialize(t.icon, jg, true)

        }
    }
}
