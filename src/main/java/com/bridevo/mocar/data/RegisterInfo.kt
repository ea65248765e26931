/*
 * Holds an account's registration state and converts it to and from JSON through its companion
 * adapter, which reads with a streaming Jackson parser and writes with a generator. Parsing walks
 * one object key by key. It fills local variables that start at the same defaults as the shared
 * empty instance, so any absent key keeps its default. Several JSON keys differ from the property
 * names, and serializeFields writes the keys parse reads, so both methods must change together to
 * keep a round trip intact.
 */
package com.bridevo.mocar.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable
import kotlin.jvm.JvmField
import org.zaldafen.kotlinparsergenerator.JsonAdapterGlobalConfig
import org.zaldafen.kotlinparsergenerator.ObjectJsonAdapter

data class RegisterInfo(
    @JvmField val country: CountryEnum,
    @JvmField val currency: CurrencyEnum,
    @JvmField val stripePublicKey: String,
    @JvmField val requestedDeposit: Int,
    @JvmField val minAge: Int,
    @JvmField val needCollectConsent: Boolean,
    /**
     * see [RegisterProgress]
     */
    @JvmField val registerProgress: Int,
    @JvmField val chineseIdName: String?,
    @JvmField val chineseId: String?,
    @JvmField val verifyComment: String?,
    @JvmField val needSelectCountry: Boolean,
    @JvmField val passwordstate: Int,
    @JvmField val email: String
) : Serializable {
    companion object : ObjectJsonAdapter<RegisterInfo>() {

        /**
         * Shared fallback returned for non-object input; its values match the local defaults in
         * parse, so an empty JSON object yields an equal value.
         */
        private val emptyInfo = RegisterInfo(
            CountryEnum.China,
            CurrencyEnum.RMB,
            "",
            0,
            0,
            false,
            0,
            null,
            null,
            null,
            false,
            0,
            ""
        )

        override val empty: RegisterInfo
            get() = emptyInfo

        override fun parse(jp: JsonParser): RegisterInfo {
            // A null, scalar or array token cannot hold the fields; skipChildren consumes an
            // array's contents so the caller's parser moves past this whole value.
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return empty
            }

            var country = CountryEnum.China
            var currency = CurrencyEnum.RMB
            var stripePublicKey = ""
            var requestedDeposit = 0
            var minAge = 0
            var needCollectConsent = false
            var registerProgress = 0
            var chineseIdName: String? = null
            var chineseId: String? = null
            var verifyComment: String? = null
            var needSelectCountry = false
            var passwordstate = 0
            var email = ""

            // Each pass starts on a field name, reads it, then advances onto its value; a repeated
            // key overwrites the earlier one, so the last occurrence wins.
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                jp.nextToken()
                // Keys progress, username, idCode and comment fill registerProgress,
                // chineseIdName, chineseId and verifyComment. Number and boolean reads give 0 or
                // false when the value cannot be converted, and getValueAsString gives an empty
                // string for null.
                when (fieldName) {
                    "country" -> country = intToCountryEnum.parse(jp)
                    "currency" -> currency = intToCurrencyEnum.parse(jp)
                    "stripePublicKey" -> stripePublicKey = jp.getValueAsString("")
                    "requestedDeposit" -> requestedDeposit = jp.valueAsInt
                    "minAge" -> minAge = jp.valueAsInt
                    "needCollectConsent" -> needCollectConsent = jp.valueAsBoolean
                    "progress" -> registerProgress = jp.valueAsInt
                    "username" -> chineseIdName = nullOrNonEmptyString.parse(jp)
                    "idCode" -> chineseId = nullOrNonEmptyString.parse(jp)
                    "comment" -> verifyComment = nullOrNonEmptyString.parse(jp)
                    "needSelectCountry" -> needSelectCountry = jp.valueAsBoolean
                    "passwordstate" -> passwordstate = jp.valueAsInt
                    "email" -> email = jp.getValueAsString("")
                    else -> JsonAdapterGlobalConfig.logUnknownField(fieldName, this)
                }
                // For a value holding an object or array, such as one under an unknown key, this
                // skips to its closing token; for a scalar it does nothing, so the next nextToken
                // lands on a field name or END_OBJECT.
                jp.skipChildren()
            }
            return RegisterInfo(
                country,
                currency,
                stripePublicKey,
                requestedDeposit,
                minAge,
                needCollectConsent,
                registerProgress,
                chineseIdName,
                chineseId,
                verifyComment,
                needSelectCountry,
                passwordstate,
                email
            )
        }

        /**
         * Writes only name/value pairs, without enclosing braces, using the key spelling parse
         * expects, such as progress for registerProgress; enums and nullable strings use the same
         * adapters as parse.
         */
        override fun serializeFields(t: RegisterInfo, jg: JsonGenerator) {
            jg.writeFieldName("country")
            intToCountryEnum.serialize(t.country, jg, true)
            jg.writeFieldName("currency")
            intToCurrencyEnum.serialize(t.currency, jg, true)
            jg.writeStringField("stripePublicKey", t.stripePublicKey)
            jg.writeNumberField("requestedDeposit", t.requestedDeposit)
            jg.writeNumberField("minAge", t.minAge)
            jg.writeBooleanField("needCollectConsent", t.needCollectConsent)
            jg.writeNumberField("progress", t.registerProgress)
            jg.writeFieldName("username")
            nullOrNonEmptyString.serialize(t.chineseIdName, jg, true)
            jg.writeFieldName("idCode")
            nullOrNonEmptyString.serialize(t.chineseId, jg, true)
            jg.writeFieldName("comment")
            nullOrNonEmptyString.serialize(t.verifyComment, jg, true)
            jg.writeBooleanField("needSelectCountry", t.needSelectCountry)
            jg.writeNumberField("passwordstate", t.passwordstate)
            jg.writeStringField("email", t.email)
        }
    }
}
