/*
 * Wraps a MocarDepositAndReturnPayId under a "data" key for JSON. The nested record is read by
 * MocarDepositAndReturnPayId.parse and written by its serialize, and this adapter handles only the
 * outer object.
 */
package com.bridevo.mocar.mocar.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable
import org.zaldafen.kotlinparsergenerator.JsonAdapterGlobalConfig
import org.zaldafen.kotlinparsergenerator.ObjectJsonAdapter

data class MocarDepositAndReturnPayIdResponse(
	@JvmField
	val data: MocarDepositAndReturnPayId
) 
: Serializable 
{
	companion object: ObjectJsonAdapter<MocarDepositAndReturnPayIdResponse>()
	{
		/**
		 * The empty instance nests MocarDepositAndReturnPayId.empty, so a failed or missing parse
		 * still gives non-null data with blank strings and a 0.0 fee.
		 */
		override val empty: MocarDepositAndReturnPayIdResponse = MocarDepositAndReturnPayIdResponse(MocarDepositAndReturnPayId.empty)

		override fun parse(jp: JsonParser): MocarDepositAndReturnPayIdResponse 
		{
			if (jp.currentToken != JsonToken.START_OBJECT) 
			{
				jp.skipChildren()
				return empty
			}
			var data = MocarDepositAndReturnPayId.empty
			while (jp.nextToken() !== JsonToken.END_OBJECT) 
			{
				val fieldName = jp.currentName
				jp.nextToken()
				when (fieldName) 
				{
					"data" -> data = MocarDepositAndReturnPayId.parse(jp)
					else -> JsonAdapterGlobalConfig.logUnknownField(fieldName, this)
				}
				jp.skipChildren()
			}
			return MocarDepositAndReturnPayIdResponse(data)
		}

		override fun serializeFields(t: MocarDepositAndReturnPayIdResponse, jg: JsonGenerator) 
		{
			jg.writeFieldName("data")
			MocarDepositAndReturnPayId.serialize(t.data, jg, true)
		}
	}
}
