/*
 * Holds an order record as an immutable data class and converts it to and from JSON through a
 * companion adapter built on Jackson's streaming parser and generator. parse reads one object
 * token by token, keeping a local default for each field and building the order once the closing
 * brace is reached. Nested car info and parking values are handed to those types' own parse and
 * serialize. serializeFields writes only the fields, not the enclosing braces, using the same
 * names that parse accepts.
 */
package com.bridevo.mocar.mocar.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable
import kotlin.jvm.JvmField
import org.zaldafen.kotlinparsergenerator.JsonAdapterGlobalConfig
import org.zaldafen.kotlinparsergenerator.ObjectJsonAdapter

data class MocarOrder(
  @JvmField val orderId: String,
  @JvmField val userId: String,
  @JvmField val payId: String,
  @JvmField val carInfo: MocarCarInfo,
  @JvmField val carId: String,
  @JvmField val startTripDistance: Int,
  @JvmField val startTime: Long,
  @JvmField val totalDistance: Int,
  @JvmField val totalDuration: Int,
  @JvmField val endTime: Long,
  @JvmField val sourceParkingId: Int,
  @JvmField val destinationParkingId: Int,
  @JvmField val totalFee: Double,
  @JvmField val deductionFee: Double,
  @JvmField val payFee: Double,
  @JvmField val chargingRuleId: Int,
  @JvmField val status: Int,
  @JvmField val ts: Long,
  @JvmField val sourceParking: MocarParking,
  @JvmField val destinationParking: MocarParking
) : Serializable {
  companion object : ObjectJsonAdapter<MocarOrder>() {
    /**
     * Shared default instance returned by empty, with every field zero, an empty string or the
     * nested type's empty value.
     */
    private val emptyObj: MocarOrder = MocarOrder(
      "", "", "", MocarCarInfo.empty, "", 0, 0, 0, 0,
      0, 0, 0, 0.0, 0.0, 0.0, 0, 0, 0, MocarParking.empty, MocarParking.empty
    )

    override val empty: MocarOrder
      get() = emptyObj

    override fun parse(jp: JsonParser): MocarOrder {
      // Any other token, such as an array, a number or a JSON null, is skipped with its children
      // and yields the shared empty order rather than an exception.
      if (jp.currentToken != JsonToken.START_OBJECT) {
        jp.skipChildren()
        return empty
      }
      // Each local starts at the same default as emptyObj, so a key missing from the input leaves
      // that default in the result.
      var __orderId:String = ""
      var __userId:String = ""
      var __payId:String = ""
      var __carInfo:MocarCarInfo = MocarCarInfo.empty
      var __carId:String = ""
      var __startTripDistance:Int = 0
      var __startTime:Long = 0
      var __totalDistance:Int = 0
      var __totalDuration:Int = 0
      var __endTime:Long = 0
      var __sourceParkingId:Int = 0
      var __destinationParkingId:Int = 0
      var __totalFee:Double = 0.0
      var __deductionFee:Double = 0.0
      var __payFee:Double = 0.0
      var __chargingRuleId:Int = 0
      var __status:Int = 0
      var __ts:Long = 0
      var __sourceParking:MocarParking = MocarParking.empty
      var __destinationParking:MocarParking = MocarParking.empty
      // Each pass starts on a field name token, and the loop ends at this object's closing brace.
      while (jp.nextToken() != JsonToken.END_OBJECT) {
        val key = jp.currentName

        // Moves from the name to its value so the getters and nested parse calls read the value
        // token.
        jp.nextToken()
        // A repeated key overwrites the earlier value, so the last one wins. Jackson's getValueAs
        // methods fall back to the default, or 0, when a value such as null can't be converted.
        when (key) {
          "orderId" -> __orderId = jp.getValueAsString("")
          "userId" -> __userId = jp.getValueAsString("")
          "payId" -> __payId = jp.getValueAsString("")
          "carInfo" -> __carInfo = MocarCarInfo.parse(jp)
          "carId" -> __carId = jp.getValueAsString("")
          "startTripDistance" -> __startTripDistance = jp.getValueAsInt()
          "startTime" -> __startTime = jp.getValueAsLong()
          "totalDistance" -> __totalDistance = jp.getValueAsInt()
          "totalDuration" -> __totalDuration = jp.getValueAsInt()
          "endTime" -> __endTime = jp.getValueAsLong()
          "sourceParkingId" -> __sourceParkingId = jp.getValueAsInt()
          "destinationParkingId" -> __destinationParkingId = jp.getValueAsInt()
          "totalFee" -> __totalFee = jp.getValueAsDouble()
          "deductionFee" -> __deductionFee = jp.getValueAsDouble()
          "payFee" -> __payFee = jp.getValueAsDouble()
          "chargingRuleId" -> __chargingRuleId = jp.getValueAsInt()
          "status" -> __status = jp.getValueAsInt()
          "ts" -> __ts = jp.getValueAsLong()
          "sourceParking" -> __sourceParking = MocarParking.parse(jp)
          "destinationParking" -> __destinationParking = MocarParking.parse(jp)
          else -> JsonAdapterGlobalConfig.logUnknownField(key, this)
        }
        // For an unknown key holding an object or array, this jumps to its matching end so the
        // next token is a field name. On a scalar, or on a nested parser's final closing brace, it
        // does nothing.
        jp.skipChildren()
      }
      // The !! operators have no effect because every local is declared non-null.
      return MocarOrder(__orderId!!, __userId!!, __payId!!, __carInfo!!, __carId!!, __startTripDistance!!, __startTime!!, __totalDistance!!, __totalDuration!!, __endTime!!, __sourceParkingId!!, __destinationParkingId!!, __totalFee!!, __deductionFee!!, __payFee!!, __chargingRuleId!!, __status!!, __ts!!, __sourceParking!!, __destinationParking!!)
    }

    /**
     * Each nested value is written as a field name followed by its adapter's serialize call,
     * keeping the name and value paired.
     */
    override fun serializeFields(obj: MocarOrder, jg: JsonGenerator) {
      jg.writeStringField("orderId", obj.orderId)
      jg.writeStringField("userId", obj.userId)
      jg.writeStringField("payId", obj.payId)
      jg.writeFieldName("carInfo")
      MocarCarInfo.serialize(obj.carInfo, jg, true)
      jg.writeStringField("carId", obj.carId)
      jg.writeNumberField("startTripDistance", obj.startTripDistance)
      jg.writeNumberField("startTime", obj.startTime)
      jg.writeNumberField("totalDistance", obj.totalDistance)
      jg.writeNumberField("totalDuration", obj.totalDuration)
      jg.writeNumberField("endTime", obj.endTime)
      jg.writeNumberField("sourceParkingId", obj.sourceParkingId)
      jg.writeNumberField("destinationParkingId", obj.destinationParkingId)
      jg.writeNumberField("totalFee", obj.totalFee)
      jg.writeNumberField("deductionFee", obj.deductionFee)
      jg.writeNumberField("payFee", obj.payFee)
      jg.writeNumberField("chargingRuleId", obj.chargingRuleId)
      jg.writeNumberField("status", obj.status)
      jg.writeNumberField("ts", obj.ts)
      jg.writeFieldName("sourceParking")
      MocarParking.serialize(obj.sourceParking, jg, true)
      jg.writeFieldName("destinationParking")
      MocarParking.serialize(obj.destinationParking, jg, true)
    }
  }
}
