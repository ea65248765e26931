/*
 * Reads and writes a deposit amount, status code and visibility flag as a flat JSON object whose
 * keys equal the property names. parse returns empty for non-object input, lets each known key
 * overwrite its default, and passes any other key to JsonAdapterGlobalConfig.logUnknownField.
 */
package com.bridevo.mocar.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable
import org.zaldafen.kotlinparsergenerator.JsonAdapterGlobalConfig
import org.zaldafen.kotlinparsergenerator.ObjectJsonAdapter

data class MCarShareDeposit(
    @JvmField
    val deposit: Double,
    @JvmField
    val depositStatus: Int,
    @JvmField
    val isShareCarDepositVisibleForUser: Boolean
) : Serializable {
    companion object : ObjectJsonAdapter<MCarShareDeposit>() {
        override val empty: MCarShareDeposit = MCarShareDeposit(0.0, 0, false)

        override fun parse(jp: JsonParser): MCarShareDeposit {
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return empty
            }
            var deposit = 0.0
            var depositStatus = 0
            var isShareCarDepositVisibleForUser = false
            // Missing keys keep 0.0, 0 and false, the same values as empty, so {} parses to an
            // instance equal to empty.
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                jp.nextToken()
                when (fieldName) {
                    "isShareCarDepositVisibleForUser" -> isShareCarDepositVisibleForUser = jp.valueAsBoolean
                    "depositStatus" -> depositStatus = jp.valueAsInt
                    "deposit" -> deposit = jp.valueAsDouble
                    else -> JsonAdapterGlobalConfig.logUnknownField(fieldName, this)
                }
                // Skips nested values under unknown keys so that the loop stays aligned on field
                // names.
                jp.skipChildren()
            }
            return MCarShareDeposit(deposit, depositStatus, isShareCarDepositVisibleForUser)
        }

        override fun serializeFields(t: MCarShareDeposit, jg: JsonGenerator) {
            jg.writeNumberField("deposit", t.deposit)
            jg.writeNumberField("depositStatus", t.depositStatus)
            // The flag is written as JSON true/false, not as a 0/1 integer, and all three keys are
            // written every time.
            jg.writeBooleanField("isShareCarDepositVisibleForUser", t.isShareCarDepositVisibleForUser)
        }
    }
}
