/*
 * Wraps one MocarCouponData under a single "data" key and maps it to and from JSON with Jackson's
 * streaming parser and generator. The companion adapter reads the object field by field, hands the
 * nested value to MocarCouponData.parse, and serializeFields writes the same key back.
 */
package com.bridevo.mocar.mocar.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable
import org.zaldafen.kotlinparsergenerator.JsonAdapterGlobalConfig
import org.zaldafen.kotlinparsergenerator.ObjectJsonAdapter

data class MocarCouponDataResponse(
	@JvmField
	val data: MocarCouponData
) 
: Serializable 
{
	companion object: ObjectJsonAdapter<MocarCouponDataResponse>()
	{
		override val empty: MocarCouponDataResponse = MocarCouponDataResponse(MocarCouponData.empty)

		override fun parse(jp: JsonParser): MocarCouponDataResponse 
		{
			// A value that is not an object, such as null or an array, is skipped whole and yields
			// empty instead of an error.
			if (jp.currentToken != JsonToken.START_OBJECT) 
			{
				jp.skipChildren()
				return empty
			}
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
				jp.skipChildren()
			}
			return MocarCouponDataResponse(data)
		}

		override fun serializeFields(t: MocarCouponDataResponse, jg: JsonGenerator) 
		{
			jg.writeFieldName("data")
			MocarCouponData.serialize(t.data, jg, true)
		}
	}
}
