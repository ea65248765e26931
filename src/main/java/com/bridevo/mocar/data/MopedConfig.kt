/*
 * Converts a JSON object into moped banner and icon settings with a list of supported city codes,
 * and writes it back. parse and serializeFields both use the JSON names rather than the property
 * names for the icon and the city list, so the two stay symmetric. The three optional strings go
 * through nullOrNonEmptyString in both directions, and the city list goes through the string array
 * adapter. Non-object input yields empty, and unknown fields are logged.
 */
package com.bridevo.mocar.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken

import java.io.Serializable

import kotlin.collections.emptyList
import kotlin.jvm.JvmField

import org.zaldafen.kotlinparsergenerator.JsonAdapter
import org.zaldafen.kotlinparsergenerator.JsonAdapterGlobalConfig
import org.zaldafen.kotlinparsergenerator.ObjectJsonAdapter

data class MopedConfig(
    // serialized as "normalIcon"
    @JvmField val icon: String?,
    @JvmField val bannerIcon: String?,
    @JvmField val bannerTitle: String,
    @JvmField val bannerUrl: String?,
    // serialized as "cityCodes"
    @JvmField val supportedCity: List<String>
) : Serializable {
    companion object : ObjectJsonAdapter<MopedConfig>() {
        /**
         * Nullable strings default to null and the title to "", matching the defaults parse starts
         * from.
         */
        override val empty: MopedConfig = MopedConfig(null, null, "", null, emptyList())

        override fun parse(jp: JsonParser): MopedConfig {
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return empty
            }
            var icon: String? = null
            var bannerIcon: String? = null
            var bannerTitle = ""
            var bannerUrl: String? = null
            // Stays an empty list when "cityCodes" is absent, so supportedCity is never null.
            var supportedCity: List<String> = emptyList()
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                // Advances to the value token, which both the direct reads and the nested adapters
                // start from.
                jp.nextToken()
                when (fieldName) {
                    "bannerTitle" -> bannerTitle = jp.getValueAsString("")
                    "bannerUrl" -> bannerUrl = nullOrNonEmptyString.parse(jp)
                    "normalIcon" -> icon = nullOrNonEmptyString.parse(jp)
                    "cityCodes" -> supportedCity = JsonAdapter.stringAdapter.arrayAdapter().parse(jp)
                    "bannerIcon" -> bannerIcon = nullOrNonEmptyString.parse(jp)
                    else -> JsonAdapterGlobalConfig.logUnknownField(fieldName, this)
                }
                // After a scalar value this does nothing; for an unknown field it skips any nested
                // object or array before the next field name is read.
                jp.skipChildren()
            }
            return MopedConfig(icon, bannerIcon, bannerTitle, bannerUrl, supportedCity)
        }

        override fun serializeFields(t: MopedConfig, jg: JsonGenerator) {
            // Each nullable field writes its name first, then lets the adapter write the value, so
            // the names line up with those parse matches.
            jg.writeFieldName("normalIcon")
            nullOrNonEmptyString.serialize(t.icon, jg, true)
            jg.writeFieldName("bannerIcon")
            nullOrNonEmptyString.serialize(t.bannerIcon, jg, true)
            jg.writeStringField("bannerTitle", t.bannerTitle)
            jg.writeFieldName("bannerUrl")
            nullOrNonEmptyString.serialize(t.bannerUrl, jg, true)
            jg.writeFieldName("cityCodes")
            JsonAdapter.stringAdapter.arrayAdapter().serialize(t.supportedCity, jg, true)
        }
    }
}
