/*
 * Carries a payment id, title and total fee and converts them to and from a flat JSON object.
 * Parsing starts from empty strings and 0.0 and overwrites each value whose key appears.
 * serializeFields writes the three values under the same keys, so a round trip keeps them.
 */
package com.bridevo.mocar.mocar.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable
import org.zaldafen.kotlinparsergenerator.JsonAdapterGlobalConfig
import org.zaldafen.kotlinparsergenerator.ObjectJsonAdapter

data class MocarDepositAndReturnPayId(
	@JvmField
	val payId: String,
	@JvmField
	val title: String,
	@JvmField
	val totalFee: Double
) 
: Serializable 
{
	companion object: ObjectJsonAdapter<MocarDepositAndReturnPayId>()
	{
		override val empty: MocarDepositAndReturnPayId = MocarDepositAndReturnPayId("", "", 0.0)

		override fun parse(jp: JsonParser): MocarDepositAndReturnPayId 
		{
			if (jp.currentToken != JsonToken.START_OBJECT) 
			{
				jp.skipChildren()
				return empty
			}
			var payId = ""
			var title = ""
			var totalFee = 0.0
			while (jp.nextToken() !== JsonToken.END_OBJECT) 
			{
				val fieldName = jp.currentName
				jp.nextToken()
				when (fieldName) 
				{
					"payId" ->
						payId = jp.getValueAsString("")
					"title" ->
						title = jp.getValueAsString("")
					"totalFee" ->
						totalFee = jp.valueAsDouble
					else -> JsonAdapterGlobalConfig.logUnknownField(fieldName, this)
				}
				jp.skipChildren()
			}
			return MocarDepositAndReturnPayId(payId, title, totalFee)
		}

		override fun serializeFields(t: MocarDepositAndReturnPayId, jg: JsonGenerator) 
		{
			jg.writeStringField("payId", t.payId)
			jg.writeStringField("title", t.title)
			jg.writeNumberField("totalFee", t.totalFee)
		}
	}
}
