/*
 * Holds one car type record and converts it to and from JSON through Jackson's streaming API, with
 * the companion object serving as the adapter. parse walks the tokens of one object, copies each
 * known key into a local that starts at a default, and builds the instance once it reaches the
 * closing brace. serializeFields writes the same thirteen keys under the same names, so its output
 * reads back through parse.
 */
package com.bridevo.mocar.mocar.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable
import org.zaldafen.kotlinparsergenerator.JsonAdapterGlobalConfig
import org.zaldafen.kotlinparsergenerator.ObjectJsonAdapter

data class MocarCarType(
    @JvmField val id: Int,
    @JvmField val name: String,
    @JvmField val carBrand: String,
    @JvmField val vehicleType: String,
    @JvmField val enduranceMileage: Int,
    @JvmField val energyConsumption: Int,
    @JvmField val fuelType: Int,
    @JvmField val energyCapacity: Int,
    @JvmField val seating: Int,
    @JvmField val color: String,
    @JvmField val description: String,
    @JvmField val mapIcon: String,
    @JvmField val imgMin: String
) : Serializable {

    companion object : ObjectJsonAdapter<MocarCarType>() {

        /**
         * Every default here matches the starting value of the matching local in parse, so an
         * object with none of the keys parses equal to this instance.
         */
        override val empty: MocarCarType =
            MocarCarType(0, "", "", "", 0, 0, 0, 0, 0, "", "", "", "")

        // A value that is not an object yields the empty instance; unknown fields are logged and skipped.
        override fun parse(jp: JsonParser): MocarCarType {
            if (jp.currentToken != JsonToken.START_OBJECT) {
                // skipChildren moves past a whole array or object value, leaving the parser on its
                // last token; on a scalar it leaves the position as it is.
                jp.skipChildren()
                return empty
            } else {
                // A key absent from the input leaves its local at the default, and a key repeated
                // in the input keeps its last value.
                var id = 0
                var name = ""
                var carBrand = ""
                var vehicleType = ""
                var enduranceMileage = 0
                var energyConsumption = 0
                var fuelType = 0
                var energyCapacity = 0
                var seating = 0
                var color = ""
                var description = ""
                var mapIcon = ""
                var imgMin = ""
                while (jp.nextToken() != JsonToken.END_OBJECT) {
                    val fieldName = jp.currentName
                    // Advance from the field name to its value token so the getters below read the
                    // value.
                    jp.nextToken()
                    // valueAsInt falls back to 0 when the value can't be turned into an int, for
                    // example null or an object; getValueAsString("") yields "" for null.
                    when (fieldName) {
                        "id" -> id = jp.valueAsInt
                        "name" -> name = jp.getValueAsString("")
                        "carBrand" -> carBrand = jp.getValueAsString("")
                        "vehicleType" -> vehicleType = jp.getValueAsString("")
                        "enduranceMileage" -> enduranceMileage = jp.valueAsInt
                        "energyConsumption" -> energyConsumption = jp.valueAsInt
                        "fuelType" -> fuelType = jp.valueAsInt
                        "energyCapacity" -> energyCapacity = jp.valueAsInt
                        "seating" -> seating = jp.valueAsInt
                        "color" -> color = jp.getValueAsString("")
                        "description" -> description = jp.getValueAsString("")
                        "mapIcon" -> mapIcon = jp.getValueAsString("")
                        "imgMin" -> imgMin = jp.getValueAsString("")
                        else -> JsonAdapterGlobalConfig.logUnknownField(fieldName, MocarCarType)
                    }
                    // For a nested object or array value, including one under an unknown key, this
                    // moves to its closing token so the next nextToken lands on a field name or
                    // the end; for scalars it does nothing.
                    jp.skipChildren()
                }
                return MocarCarType(
                    id,
                    name,
                    carBrand,
                    vehicleType,
                    enduranceMileage,
                    energyConsumption,
                    fuelType,
                    energyCapacity,
                    seating,
                    color,
                    description,
                    mapIcon,
                    imgMin
                )
            }
        }

        /**
         * Writes only the fields and no enclosing braces. For example, id 7 goes out as "id":7 and
         * parses back into id.
         */
        override fun serializeFields(t: MocarCarType, jg: JsonGenerator) {
            jg.writeNumberField("id", t.id)
            jg.writeStringField("name", t.name)
            jg.writeStringField("carBrand", t.carBrand)
            jg.writeStringField("vehicleType", t.vehicleType)
            jg.writeNumberField("enduranceMileage", t.enduranceMileage)
            jg.writeNumberField("energyConsumption", t.energyConsumption)
            jg.writeNumberField("fuelType", t.fuelType)
            jg.writeNumberField("energyCapacity", t.energyCapacity)
            jg.writeNumberField("seating", t.seating)
            jg.writeStringField("color", t.color)
            jg.writeStringField("description", t.description)
            jg.writeStringField("mapIcon", t.mapIcon)
            jg.writeStringField("imgMin", t.imgMin)
        }
    }
}
