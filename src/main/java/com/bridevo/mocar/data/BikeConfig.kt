/*
 * Holds one bike kind's display and pricing settings and converts them to and from JSON through
 * its companion adapter. parse walks a JSON object key by key into local defaults, then builds the
 * record; serializeFields writes the same keys back, so its output can be read again. Two
 * properties use different JSON keys: icon is stored as "iconNormal" and operationFee as
 * "outOfManageFee". Money, interval and optional image values pass through the shared
 * doubleMoneyToIntMoney, minutesToSeconds and nullOrNonEmptyString adapters in both directions.
 */
package com.bridevo.mocar.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable
import kotlin.jvm.JvmField
import org.zaldafen.kotlinparsergenerator.JsonAdapterGlobalConfig
import org.zaldafen.kotlinparsergenerator.ObjectJsonAdapter

/**
 * Properties are exposed as plain JVM fields, and the class is Serializable so instances can go
 * through Java serialization; BikeType, being an enum, serializes too.
 */
data class BikeConfig(
    @JvmField val type: BikeType,
    @JvmField val name: String,
    @JvmField val fees: Int,
    @JvmField val feesInterval: Long,
    @JvmField val icon: String?,
    @JvmField val iconSelect: String?,
    @JvmField val cardImage: String?,
    @JvmField val cardTitle: String,
    @JvmField val cardBody: String,
    @JvmField val manageFee: Int,
    @JvmField val operationFee: Int,
    @JvmField val registerCountryPrice: Int
) : Serializable {
    companion object : ObjectJsonAdapter<BikeConfig>() {
        /**
         * Shared fallback instance whose values match parse's starting locals, so parsing an empty
         * object {} yields a config equal to this one.
         */
        private val emptyConfig = BikeConfig(
            type = BikeType.CLASSIC,
            name = "",
            fees = 0,
            feesInterval = 0,
            icon = null,
            iconSelect = null,
            cardImage = null,
            cardTitle = "",
            cardBody = "",
            manageFee = 0,
            operationFee = 0,
            registerCountryPrice = 0
        )

        override val empty get() = emptyConfig

        override fun parse(jp: JsonParser): BikeConfig {
            // parse expects the parser to sit on the object's opening token; any other value, such
            // as null or an array, is skipped whole and the empty config is returned.
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return empty
            }

            var type: BikeType = BikeType.CLASSIC
            var name = ""
            var fees = 0
            var feesInterval = 0L
            var iconNormal: String? = null
            var iconSelect: String? = null
            var cardImage: String? = null
            var cardTitle = ""
            var cardBody = ""
            var manageFee = 0
            var operationFee = 0
            var registerCountryPrice = 0

            // Each pass reads a key, steps onto its value and reads it; if a key repeats, the
            // later value overwrites the earlier one. Unknown keys are logged, and their values
            // are skipped below.
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                jp.nextToken()
                when (fieldName) {
                    "type" -> type = BikeType.parse(jp)
                    "name" -> name = jp.getValueAsString("")
                    "fees" -> fees = doubleMoneyToIntMoney.parse(jp)
                    "feesInterval" -> feesInterval = minutesToSeconds.parse(jp)
                    "iconNormal" -> iconNormal = nullOrNonEmptyString.parse(jp)
                    "cardImage" -> cardImage = nullOrNonEmptyString.parse(jp)
                    "iconSelect" -> iconSelect = nullOrNonEmptyString.parse(jp)
                    "cardTitle" -> cardTitle = jp.getValueAsString("")
                    "cardBody" -> cardBody = jp.getValueAsString("")
                    "manageFee" -> manageFee = jp.valueAsInt
                    "outOfManageFee" -> operationFee = jp.valueAsInt
                    "registerCountryPrice" -> registerCountryPrice = jp.valueAsInt
                    else -> JsonAdapterGlobalConfig.logUnknownField(fieldName, this)
                }
                // Moves past any object or array value left unread, for example under an unknown
                // key, so the next token is the following key; after a scalar value this does
                // nothing.
                jp.skipChildren()
            }

            return BikeConfig(
                type = type,
                name = name,
                fees = fees,
                feesInterval = feesInterval,
                icon = iconNormal,
                iconSelect = iconSelect,
                cardImage = cardImage,
                cardTitle = cardTitle,
                cardBody = cardBody,
                manageFee = manageFee,
                operationFee = operationFee,
                registerCountryPrice = registerCountryPrice
            )
        }

        /**
         * Writes only the fields, not the object's braces, using the key names parse reads.
         */
        override fun serializeFields(t: BikeConfig, jg: JsonGenerator) {
            jg.writeFieldName("type")
            BikeType.serialize(t.type, jg, true)

            jg.writeStringField("name", t.name)

            jg.writeFieldName("fees")
            doubleMoneyToIntMoney.serialize(t.fees, jg, true)

            jg.writeFieldName("feesInterval")
            minutesToSeconds.serialize(t.feesInterval, jg, true)

            jg.writeFieldName("iconNormal")
            nullOrNonEmptyString.serialize(t.icon, jg, true)

            jg.writeFieldName("iconSelect")
            nullOrNonEmptyString.serialize(t.iconSelect, jg, true)

            jg.writeFieldName("cardImage")
            nullOrNonEmptyString.serialize(t.cardImage, jg, true)

            jg.writeStringField("cardTitle", t.cardTitle)
            jg.writeStringField("cardBody", t.cardBody)
            jg.writeNumberField("manageFee", t.manageFee)
            jg.writeNumberField("outOfManageFee", t.operationFee)
            jg.writeNumberField("registerCountryPrice", t.registerCountryPrice)
        }
    }
}
