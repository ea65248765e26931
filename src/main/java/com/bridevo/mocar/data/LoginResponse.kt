/*
 * Wraps a LoginInfo under the JSON key "object", delegating both reading and writing of that
 * nested value to LoginInfo's companion adapter. A response that is not an object, or lacks the
 * key, yields LoginInfo.empty as its payload rather than null.
 */
package com.bridevo.mocar.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable
import org.zaldafen.kotlinparsergenerator.JsonAdapterGlobalConfig
import org.zaldafen.kotlinparsergenerator.ObjectJsonAdapter

data class LoginResponse(
    @JvmField val data: LoginInfo,
) : Serializable {
    companion object : ObjectJsonAdapter<LoginResponse>() {
        override val empty: LoginResponse = LoginResponse(LoginInfo.empty)

        override fun parse(jp: JsonParser): LoginResponse {
            // anything other than an object is skipped and read as the empty value
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return empty
            }
            // Stays LoginInfo.empty when "object" is absent, so data is never null; a non-object
            // under that key also comes back as LoginInfo's empty value.
            var data: LoginInfo = LoginInfo.empty
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                jp.nextToken()
                when(fieldName) {
                    "object" -> data = LoginInfo.parse(jp)
                    else -> JsonAdapterGlobalConfig.logUnknownField(fieldName, this)
                }
                // Skips any nested value under an unrecognised key so the next iteration reads a
                // key.
                jp.skipChildren()
            }
            return LoginResponse(data)
        }

        override fun serializeFields(t: LoginResponse, jg: JsonGenerator) {
            jg.writeFieldName("object")
            LoginInfo.serialize(t.data, jg, true)
        }
    }

}
