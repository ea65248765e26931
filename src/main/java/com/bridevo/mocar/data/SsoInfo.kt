/*
 * Carries a third-party sign-in profile and converts it to and from JSON with the same streaming
 * pattern. Parse starts from defaults that match the shared empty instance and overwrites them key
 * by key, and serializeFields writes the same keys back. The nickname and avatar properties are
 * stored under the JSON keys thirdPartNickname and thirdPartAvatar, so both methods must change
 * together.
 */
package com.bridevo.mocar.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable
import kotlin.jvm.JvmField
import org.zaldafen.kotlinparsergenerator.JsonAdapterGlobalConfig
import org.zaldafen.kotlinparsergenerator.ObjectJsonAdapter

data class SsoInfo(
    @JvmField val nickname: String,
    @JvmField val unionId: String?,
    @JvmField val avatar: String?,
    @JvmField val source: SsoSource
) : Serializable {

    companion object : ObjectJsonAdapter<SsoInfo>() {

        private val emptyInfo = SsoInfo("", null, null, SsoSource.WeChat)

        override val empty: SsoInfo
            get() = emptyInfo

        override fun parse(jp: JsonParser): SsoInfo {
            // A non-object value gives the shared empty instance after its contents are skipped.
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return empty
            }

            var nickname = ""
            var unionId: String? = null
            var avatar: String? = null
            var source = SsoSource.WeChat

            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                jp.nextToken()
                // source is decoded by the SsoSource int adapter, and unionId and avatar go
                // through nullOrNonEmptyString; a missing or null nickname stays an empty string.
                when (fieldName) {
                    "thirdPartNickname" -> nickname = jp.getValueAsString("")
                    "unionId" -> unionId = nullOrNonEmptyString.parse(jp)
                    "thirdPartAvatar" -> avatar = nullOrNonEmptyString.parse(jp)
                    "source" -> source = SsoSource.parse(jp)
                    else -> JsonAdapterGlobalConfig.logUnknownField(fieldName, this)
                }
                // Skips nested objects or arrays under unknown keys so the loop resumes on the
                // next field name.
                jp.skipChildren()
            }

            return SsoInfo(nickname, unionId, avatar, source)
        }

        override fun serializeFields(
            t: SsoInfo,
            jg: JsonGenerator
        ) {
            jg.writeStringField("thirdPartNickname", t.nickname)
            jg.writeFieldName("unionId")
            nullOrNonEmptyString.serialize(t.unionId, jg, true)
            jg.writeFieldName("thirdPartAvatar")
            nullOrNonEmptyString.serialize(t.avatar, jg, true)
            jg.writeFieldName("source")
            SsoSource.serialize(t.source, jg, true)
        }
    }
}
