/*
 * Holds one order's summary and converts it to and from JSON with streaming Jackson calls. The
 * companion's parse walks a JSON object token by token. It keeps a local default for each field
 * and overwrites it when the matching key appears. It builds the instance once the closing brace
 * is reached, handing the nested car and parking objects to their own adapters' parse.
 * serializeFields writes the same keys that parse reads, so its output reads back under the same
 * names.
 */
package com.bridevo.mocar.mocar.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken

import java.io.Serializable

import kotlin.jvm.JvmField

import org.zaldafen.kotlinparsergenerator.JsonAdapterGlobalConfig
import org.zaldafen.kotlinparsergenerator.ObjectJsonAdapter

data class MocarOrderSummary(
        /*订单id*/
        @JvmField val orderId: String,
        /*用户id*/
        @JvmField val userId: String,
        /*支付id*/
        @JvmField val payId: String,
        /*车辆信息*/
        @JvmField val carInfo: MocarCarInfo,
        /*汽车号码*/
        @JvmField val carId: String,
        /*总里程*/
        @JvmField val totalDistance: Int,
        /*骑行时长*/
        @JvmField val totalDuration: Int,
        /*订单结束日期*/
        @JvmField val endTime:Long,
        /*订单费用*/
        @JvmField val totalFee: Double,
        /*订单需交的费用*/
        @JvmField val payFee: Double,
        /*订单抵用的费用*/
        @JvmField val deductionFee: Double,
        /*计费规则id*/
        @JvmField val chargingRuleId: Int,
        /*用车保险费*/
        @JvmField val insuranceFee: Double,
        /*停车地址*/
        @JvmField val destinationParking: MocarParkingLocation,
        /*用车状态*/
        @JvmField val status: Int,
        //用车时间是否太短（误开车）
        @JvmField val shortJourney:Boolean,
        //是否评价过
        @JvmField val isEvaluated:Int

) : Serializable {
    companion object : ObjectJsonAdapter<MocarOrderSummary>() {
        /**
         * Fallback returned for non-object input. Its values match parse's starting locals, so an
         * object with none of the known keys parses to an instance equal to this one under
         * data-class equality.
         */
        override val empty: MocarOrderSummary = MocarOrderSummary("","","", MocarCarInfo.empty,"",0,0,0L,0.0,0.0,0.0,0,0.0, MocarParkingLocation.empty,0,false,0)

        override fun parse(jp: JsonParser): MocarOrderSummary {
            // Any token other than an opening brace, such as null or an array, gives empty. For an
            // array, skipChildren first moves past its contents, so the caller's parser is left
            // after the whole value.
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return empty
            } else {
                var orderId = ""
                var userId = ""
                var payId = ""
                var carInfo = MocarCarInfo.empty
                var carId = ""
                var totalDistance = 0
                var totalDuration = 0
                var endTime = 0L
                var totalFee = 0.0
                var payFee = 0.0
                var deductionFee = 0.0
                var chargingRuleId = 0
                var insuranceFee = 0.0
                var destinationParking = MocarParkingLocation.empty
                var status = 0
                var shortJourney = false
                var isEvaluated = 0
                // Each pass reads one key: the loop's nextToken lands on the field name, then the
                // second nextToken moves to its value. A missing key keeps its default, e.g.
                // {"orderId":"A1","status":2} yields orderId A1, status 2 and every other field as
                // in empty.
                while (jp.nextToken() != JsonToken.END_OBJECT) {
                    val fieldName = jp.currentName
                    jp.nextToken()
                    // Scalar reads use Jackson's lenient getters: a JSON null gives the default
                    // ("" for strings, 0, 0L, 0.0 or false), and a numeric string such as "12" is
                    // converted rather than rejected.
                    when (fieldName) {
                        "orderId" -> orderId = jp.getValueAsString("")
                        "userId" -> userId = jp.getValueAsString("")
                        "payId" -> payId = jp.getValueAsString("")
                        "carInfo" -> carInfo = MocarCarInfo.parse(jp)
                        "carId" -> carId = jp.getValueAsString("")
                        "totalDistance" -> totalDistance = jp.valueAsInt
                        "totalDuration" -> totalDuration = jp.valueAsInt
                        "endTime" -> endTime = jp.valueAsLong
                        "totalFee" -> totalFee = jp.valueAsDouble
                        "payFee" -> payFee = jp.valueAsDouble
                        "deductionFee" -> deductionFee = jp.valueAsDouble
                        "chargingRuleId" -> chargingRuleId = jp.valueAsInt
                        "insuranceFee" -> insuranceFee = jp.valueAsDouble
                        "destinationParking" -> destinationParking = MocarParkingLocation.parse(jp)
                        "status" -> status = jp.valueAsInt
                        "shortJourney" -> shortJourney = jp.valueAsBoolean
                        "isEvaluated" -> isEvaluated = jp.valueAsInt
                        else -> JsonAdapterGlobalConfig.logUnknownField(fieldName, this)
                    }
                    // After a scalar value this does nothing. For an unknown key whose value is an
                    // object or array, it skips to that value's closing token, so the next
                    // nextToken reads the following key rather than one nested inside.
                    jp.skipChildren()
                }
                // Reached only on this object's own closing brace, so the parser is left on that
                // END_OBJECT token for the caller.
                return MocarOrderSummary(orderId, userId, payId, carInfo, carId, totalDistance, totalDuration,
                        endTime, totalFee, payFee, deductionFee, chargingRuleId, insuranceFee, destinationParking,
                        status, shortJourney, isEvaluated)
            }
        }

        /**
         * Writes only name/value pairs, in constructor order. Each writeFieldName before a nested
         * field is followed by that adapter's serialize, which supplies the value for the key.
         */
        override fun serializeFields(t: MocarOrderSummary, jg: JsonGenerator) {
            jg.writeStringField("orderId", t.orderId)
            jg.writeStringField("userId", t.userId)
            jg.writeStringField("payId", t.payId)
            jg.writeFieldName("carInfo")
            MocarCarInfo.serialize(t.carInfo, jg, true)
            jg.writeStringField("carId", t.carId)
            jg.writeNumberField("totalDistance", t.totalDistance)
            jg.writeNumberField("totalDuration", t.totalDuration)
            // Written as a plain long number, matching the valueAsLong read in parse.
            jg.writeNumberField("endTime", t.endTime)
            jg.writeNumberField("totalFee", t.totalFee)
            jg.writeNumberField("payFee", t.payFee)
            jg.writeNumberField("deductionFee", t.deductionFee)
            jg.writeNumberField("chargingRuleId", t.chargingRuleId)
            jg.writeNumberField("insuranceFee", t.insuranceFee)
            jg.writeFieldName("destinationParking")
            MocarParkingLocation.serialize(t.destinationParking, jg, true)
            jg.writeNumberField("status", t.status)
            jg.writeBooleanField("shortJourney", t.shortJourney)
            jg.writeNumberField("isEvaluated", t.isEvaluated)
        }
    }

}
