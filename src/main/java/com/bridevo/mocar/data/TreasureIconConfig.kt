/*
 * Holds two optional icon strings, classic and lite, read from and written to the JSON keys
 * classicStatic and liteStatic. Both keys go through the same nullOrNonEmptyString adapter on
 * parse and serialize. Either value stays null when its key is absent or the input is not an
 * object.
 */
package com.bridevo.mocar.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable
import kotlin.jvm.JvmField
import org.zaldafen.kotlinparsergenerator.JsonAdapterGlobalConfig
import org.zaldafen.kotlinparsergenerator.ObjectJsonAdapter

data class TreasureIconConfig(
    @JvmField
    val classic: String?,
    @JvmField
    val lite: String?
) : Serializable {

    companion object : ObjectJsonAdapter<TreasureIconConfig>() {
        /**
         * Both properties are null, matching the starting values in parse.
         */
        override val empty: TreasureIconConfig = TreasureIconConfig(null, null)

        override fun parse(jp: JsonParser): TreasureIconConfig {
            return if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                empty
            } else {
                var classic: String? = null
                var lite: String? = null
                while (jp.nextToken() != JsonToken.END_OBJECT) {
                    val fieldName = jp.currentName
                    jp.nextToken()
                    when (fieldName) {
                        "classicStatic" -> classic = nullOrNonEmptyString.parse(jp)
                        "liteStatic" -> lite = nullOrNonEmptyString.parse(jp)
                        else -> JsonAdapterGlobalConfig.logUnknownField(fieldName, this)
                    }
                    // Skips any nested value left unread, so an unknown key holding an object or
                    // array does not derail the loop.
                    jp.skipChildren()
                }
                TreasureIconConfig(classic, lite)
            }
        }

        /**
         * Writes both field names unconditionally. What follows a null value is decided by
         * nullOrNonEmptyString.
         */
        override fun serializeFields(t: TreasureIconConfig, jg: JsonGenerator) {
            jg.writeFieldName("classicStatic")
            nullOrNonEmptyString.serialize(t.classic, jg, true)
            jg.writeFieldName("liteStatic")
            nullOrNonEmptyString.serialize(t.lite, jg, true)
        }
    }
}
