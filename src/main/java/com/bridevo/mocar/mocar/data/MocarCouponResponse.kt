/*
 * Holds one MocarCouponData read from or written to the "data" key of a JSON object, using the
 * same parse and serialize flow as the other response wrappers here.
 */
package com.bridevo.mocar.mocar.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable
import org.zaldafen.kotlinparsergenerator.JsonAdapterGlobalConfig
import org.zaldafen.kotlinparsergenerator.ObjectJsonAdapter

data class MocarCouponResponse(
	@JvmField
	val data: MocarCouponData
) 
: Serializable 
{
	companion object: ObjectJsonAdapter<MocarCouponResponse>()
	{
		override val empty: MocarCouponResponse = MocarCouponResponse(MocarCouponData.empty)

		override fun parse(jp: JsonParser): MocarCouponResponse 
		{
			if (jp.currentToken != JsonToken.START_OBJECT) 
			{
				jp.skipChildren()
				return empty
			}
			// Stays empty when "data" is absent; if the key appears more than once, the last
			// occurrence wins.
			var data = MocarCouponData.empty
			while (jp.nextToken() !== JsonToken.END_OBJECT) 
			{
				val fieldName = jp.currentName
				jp.nextToken()
				when (fieldName) 
				{
					"data" -> data = MocarCouponData.parse(jp)
					else -> JsonAdapterGlobalConfig.logUnknownField(fieldName, this)
				}
				// For an unknown field holding an object or array, this jumps to its matching end
				// so the next nextToken lands on a field name; for scalars it does nothing.
				jp.skipChildren()
			}
			return MocarCouponResponse(data)
		}

		override fun serializeFields(t: MocarCouponResponse, jg: JsonGenerator) 
		{
			jg.writeFieldName("data")
			MocarCouponData.serialize(t.data, jg, true)
		}
	}
}
