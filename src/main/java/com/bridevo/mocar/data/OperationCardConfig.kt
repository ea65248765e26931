/*
 * Wraps the list of OperationCard items stored under the JSON key "operationCard", which differs
 * from the property name cards. parse hands the array to OperationCard's array adapter, and
 * serializeFields writes through that same adapter under the same key, so both directions share
 * one key and one element adapter.
 */
package com.bridevo.mocar.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import org.zaldafen.kotlinparsergenerator.JsonAdapterGlobalConfig
import org.zaldafen.kotlinparsergenerator.ObjectJsonAdapter
import java.io.Serializable

@JsonParserGenerator
data class OperationCardConfig(
    @AdaptWithEmpty
    @JvmField
    val cards: List<OperationCard>
) : Serializable {

    companion object : ObjectJsonAdapter<OperationCardConfig>() {
        override val empty: OperationCardConfig = OperationCardConfig(emptyList())

        override fun parse(jp: JsonParser): OperationCardConfig {
            return if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                empty
            } else {
                // An absent "operationCard" key leaves the list empty instead of failing.
                // Non-object input returns the shared empty value instead.
                var cards: List<OperationCard> = emptyList()
                while (jp.nextToken() != JsonToken.END_OBJECT) {
                    val fieldName = jp.currentName
                    jp.nextToken()
                    when (fieldName) {
                        "operationCard" -> cards = OperationCard.arrayAdapter().parse(jp)
                        else -> JsonAdapterGlobalConfig.logUnknownField(fieldName, OperationCardConfig)
                    }
                    jp.skipChildren()
                }
                OperationCardConfig(cards)
            }
        }

        override fun serializeFields(t: OperationCardConfig, jg: JsonGenerator) {
            jg.writeFieldName("operationCard")
            OperationCard.arrayAdapter().serialize(t.cards, jg, true)
        }
    }
}
