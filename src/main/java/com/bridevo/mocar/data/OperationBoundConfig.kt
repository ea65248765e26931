/*
 * Reads and writes a bound description as JSON: a list of Location points under "operationBound"
 * and two colour ints under "boundColor" and "fillColor". The companion object is the adapter.
 * parse walks one object token by token into local defaults, and serializeFields writes the same
 * three keys back so both directions match.
 */
package com.bridevo.mocar.data

import com.bridevo.mocar.location.Location
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import org.zaldafen.kotlinparsergenerator.JsonAdapterGlobalConfig
import org.zaldafen.kotlinparsergenerator.ObjectJsonAdapter
import java.io.Serializable

@JsonParserGenerator
data class OperationBoundConfig(
    @AdaptFieldCustomized(key = "operationBound", adapter = AdaptDoubleArrayToLocation::class)
    @JvmField
    val points: List<Location>,

    @AdaptFieldCustomized(
        key = "boundColor",
        adapter = AdaptColorStringToColorInt::class
    )
    @JvmField
    val boundColor: Int,

    @AdaptFieldCustomized(
        key = "fillColor",
        adapter = AdaptColorStringToColorInt::class
    )
    @JvmField
    val fillColor: Int
) : Serializable {

    companion object : ObjectJsonAdapter<OperationBoundConfig>() {
        /**
         * Returned for any input that is not a JSON object, with an empty point list and zero for
         * both colours.
         */
        override val empty: OperationBoundConfig = OperationBoundConfig(emptyList(), 0, 0)

        override fun parse(jp: JsonParser): OperationBoundConfig {
            return if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                empty
            } else {
                var points: List<Location> = emptyList()
                var boundColor: Int = 0
                var fillColor: Int = 0
                // Each pass reads a field name, moves onto its value and dispatches on the name.
                // Keys may come in any order, a repeated key overwrites the earlier value, and an
                // absent key keeps its default of empty or 0.
                while (jp.nextToken() != JsonToken.END_OBJECT) {
                    val fieldName = jp.currentName
                    jp.nextToken()
                    when (fieldName) {
                        "operationBound" -> points = doubleArrayToLocation.arrayAdapter().parse(jp)
                        "boundColor" -> boundColor = colorStringToColorInt.parse(jp)
                        "fillColor" -> fillColor = colorStringToColorInt.parse(jp)
                        else -> JsonAdapterGlobalConfig.logUnknownField(fieldName, OperationBoundConfig)
                    }
                    // Skips a nested object or array still under the cursor, such as the value of
                    // an unknown key, so the next nextToken lands on the following field name.
                    jp.skipChildren()
                }
                OperationBoundConfig(points, boundColor, fillColor)
            }
        }

        override fun serializeFields(t: OperationBoundConfig, jg: JsonGenerator) {
            jg.writeFieldName("operationBound")
            doubleArrayToLocation.arrayAdapter().serialize(t.points, jg, true)
            jg.writeFieldName("boundColor")
            colorStringToColorInt.serialize(t.boundColor, jg, true)
            jg.writeFieldName("fillColor")
            colorStringToColorInt.serialize(t.fillColor, jg, true)
        }
    }
}
