/*
 * Models one car type offered at a parking spot, with its charges, descriptive strings and the
 * list of cars, and converts it to and from JSON through Jackson's streaming parser and generator.
 * The companion object is the adapter: parse walks one JSON object field by field into local
 * defaults, hands the nested cars array to MocarParkingCarInfo's array adapter, then builds the
 * instance. serializeFields writes the same eleven fields back out. Missing fields keep their zero
 * or empty defaults, so a partial object still yields a complete value.
 */
package com.bridevo.mocar.mocar.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable
import org.zaldafen.kotlinparsergenerator.JsonAdapterGlobalConfig
import org.zaldafen.kotlinparsergenerator.ObjectJsonAdapter

data class MocarParkingCarType(
    @JvmField val carTypeId: Int,
    @JvmField val basicCharge: Double,
    @JvmField val carBrand: String,
    @JvmField val colorName: String,
    @JvmField val cars: List<MocarParkingCarInfo>,
    @JvmField val distanceCharge: Double,
    @JvmField val imgMin: String,
    @JvmField val seating: Int,
    @JvmField val insuranceFee: Double,
    @JvmField val timeCharge: Double,
    @JvmField val vehicleType: String
) : Serializable {

    companion object : ObjectJsonAdapter<MocarParkingCarType>() {

        /**
         * Returned for non-object input; every number is zero, every string empty and cars an
         * empty list.
         */
        override val empty: MocarParkingCarType =
            MocarParkingCarType(0, 0.0, "", "", emptyList(), 0.0, "", 0, 0.0, 0.0, "")

        /**
         * Reads from the parser's current token and leaves the parser on the last token of that
         * value, END_OBJECT for an object, so the caller does the next advance.
         */
        override fun parse(jp: JsonParser): MocarParkingCarType {
            // Anything other than an object is skipped and yields the empty value
            return if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                empty
            } else {
                // Defaults for absent fields: {"seating":4} yields seating 4 with every other
                // field zero or empty.
                var carTypeId = 0
                var basicCharge = 0.0
                var carBrand = ""
                var colorName = ""
                var cars: List<MocarParkingCarInfo> = emptyList()
                var distanceCharge = 0.0
                var imgMin = ""
                var seating = 0
                var insuranceFee = 0.0
                var timeCharge = 0.0
                var vehicleType = ""
                while (jp.nextToken() != JsonToken.END_OBJECT) {
                    val fieldName = jp.currentName
                    // Moves from the field name onto its value before the when reads it.
                    jp.nextToken()
                    when (fieldName) {
                        "insuranceFee" -> insuranceFee = jp.valueAsDouble
                        "basicCharge" -> basicCharge = jp.valueAsDouble
                        "imgMin" -> imgMin = jp.getValueAsString("")
                        "distanceCharge" -> distanceCharge = jp.valueAsDouble
                        "carTypeId" -> carTypeId = jp.valueAsInt
                        "carBrand" -> carBrand = jp.getValueAsString("")
                        "cars" -> cars = MocarParkingCarInfo.arrayAdapter().parse(jp)
                        "vehicleType" -> vehicleType = jp.getValueAsString("")
                        "timeCharge" -> timeCharge = jp.valueAsDouble
                        "seating" -> seating = jp.valueAsInt
                        "colorName" -> colorName = jp.getValueAsString("")
                        else -> JsonAdapterGlobalConfig.logUnknownField(fieldName, MocarParkingCarType)
                    }
                    // Skips any nested object or array left unread, such as an unknown field's
                    // value, so the next nextToken lands on the following field name; on a scalar
                    // it does nothing.
                    jp.skipChildren()
                }
                MocarParkingCarType(carTypeId, basicCharge, carBrand, colorName, cars, distanceCharge,
                        imgMin, seating, insuranceFee, timeCharge, vehicleType)
            }
        }

        /**
         * Writes only the fields, not the enclosing braces; the cars list goes out as a JSON array
         * through MocarParkingCarInfo's array adapter.
         */
        override fun serializeFields(t: MocarParkingCarType, jg: JsonGenerator) {
            jg.writeNumberField("carTypeId", t.carTypeId)
            jg.writeNumberField("basicCharge", t.basicCharge)
            jg.writeStringField("carBrand", t.carBrand)
            jg.writeStringField("colorName", t.colorName)
            jg.writeFieldName("cars")
            MocarParkingCarInfo.arrayAdapter().serialize(t.cars, jg, true)
            jg.writeNumberField("distanceCharge", t.distanceCharge)
            jg.writeStringField("imgMin", t.imgMin)
            jg.writeNumberField("seating", t.seating)
            jg.writeNumberField("insuranceFee", t.insuranceFee)
            jg.writeNumberField("timeCharge", t.timeCharge)
            jg.writeStringField("vehicleType", t.vehicleType)
        }
    }
}
