/*
 * Converts a login JSON object to and from an eleven-field value, handing the nested thirdPartInfo
 * list to SsoInfo's array adapter. parse starts every field at the same default that empty uses,
 * overwrites only the keys it finds, and passes any other key to
 * JsonAdapterGlobalConfig.logUnknownField before skipping its value. serializeFields writes every
 * field under the same keys parse reads, so its output can be read back by parse.
 */
package com.bridevo.mocar.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable
import org.zaldafen.kotlinparsergenerator.JsonAdapterGlobalConfig
import org.zaldafen.kotlinparsergenerator.ObjectJsonAdapter

data class LoginInfo(
    @JvmField val userId: String,
    @JvmField val mobileNo: String,
    @JvmField val authToken: String,
    @JvmField val rsaCode: String,
    @JvmField val ssoInfo: List<SsoInfo>,
    @JvmField val isNew: Boolean,
    @JvmField val email: String,
    @JvmField val passwordState: Int,
    @JvmField val countrySelect: Boolean,
    @JvmField val needCollectConsent: Boolean,
    @JvmField val country: Int,
) : Serializable {
    companion object : ObjectJsonAdapter<LoginInfo>() {
        override val empty: LoginInfo = LoginInfo("", "", "", "", emptyList(), false, "", 0, false, false, 0)

        override fun parse(jp: JsonParser): LoginInfo {
            // anything other than an object is skipped and read as the empty value
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return empty
            }
            var userId = ""
            var mobileNo = ""
            var authToken = ""
            var rsaCode = ""
            var ssoInfo: List<SsoInfo> = emptyList()
            var isNew = false
            var email = ""
            var passwordState = 0
            var countrySelect = false
            var needCollectConsent = false
            var country = 0

            // Keys absent from the input keep their defaults, so a partial object such as one
            // holding only userid yields email "" and country 0.
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                jp.nextToken()
                when(fieldName) {
                    "userid" -> userId = jp.getValueAsString("")
                    "mobileno" -> mobileNo = jp.getValueAsString("")
                    "authtoken" -> authToken = jp.getValueAsString("")
                    "rsacode" -> rsaCode = jp.getValueAsString("")
                    "thirdPartInfo" -> ssoInfo = SsoInfo.arrayAdapter().parse(jp)
                    "isNew" -> isNew = jp.valueAsBoolean
                    "email" -> email = jp.getValueAsString("")
                    "passwordState" -> passwordState = jp.valueAsInt
                    "needCollectConsent" -> needCollectConsent = jp.valueAsBoolean
                    "country" -> country = jp.valueAsInt
                    "needSelectCountry" -> countrySelect = jp.valueAsBoolean
                    else -> JsonAdapterGlobalConfig.logUnknownField(fieldName, this)
                }
                // Moves past a nested object or array left under an unknown key so the loop's next
                // nextToken reads a key; scalars are unaffected.
                jp.skipChildren()
            }
            return LoginInfo(
                userId,
                mobileNo,
                authToken,
                rsaCode,
                ssoInfo,
                isNew,
                email,
                passwordState,
                countrySelect,
                needCollectConsent,
                country,
            )
        }

        override fun serializeFields(t: LoginInfo, jg: JsonGenerator) {
            jg.writeStringField("userid", t.userId)
            jg.writeStringField("mobileno", t.mobileNo)
            jg.writeStringField("authtoken", t.authToken)
            jg.writeStringField("rsacode", t.rsaCode)
            jg.writeFieldName("thirdPartInfo")
            SsoInfo.arrayAdapter().serialize(t.ssoInfo, jg, true)
            jg.writeBooleanField("isNew", t.isNew)
            jg.writeStringField("email", t.email)
            jg.writeNumberField("passwordState", t.passwordState)
            jg.writeBooleanField("needSelectCountry", t.countrySelect)
            jg.writeBooleanField("needCollectConsent", t.needCollectConsent)
            jg.writeNumberField("country", t.country)
        }
    }

}
