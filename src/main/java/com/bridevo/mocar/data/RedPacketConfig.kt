/*
 * Carries three numeric red-packet settings parsed from a JSON object, and its companion reads and
 * writes them with Jackson. parse accepts the keys in any order, leaves any absent key at 0 and
 * logs unknown keys. A value that is not an object yields the shared all-zero instance.
 * serializeFields writes the three keys in a fixed order.
 */
package com.bridevo.mocar.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable
import kotlin.jvm.JvmField
import org.zaldafen.kotlinparsergenerator.JsonAdapterGlobalConfig
import org.zaldafen.kotlinparsergenerator.ObjectJsonAdapter

data class RedPacketConfig(
    /**
     * 最少骑行时间
     */
    @JvmField
    val minRidingTime: Long,
    /**
     * 免费时间
     */
    @JvmField
    val freeTime: Long,
    /**
     * 最大金额
     */
    @JvmField
    val maxMoney: Int
) : Serializable {
    companion object : ObjectJsonAdapter<RedPacketConfig>() {
        private val emptyRedPacket = RedPacketConfig(0L, 0L, 0)
        override val empty: RedPacketConfig
            get() = emptyRedPacket

        override fun parse(jp: JsonParser): RedPacketConfig {
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return empty
            }

            var minRidingTime = 0L
            var freeTime = 0L
            var maxMoney: Int = 0
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                jp.nextToken()
                // valueAsLong and valueAsInt convert the value rather than require a number: a
                // string such as "300" gives 300, while a value Jackson cannot convert, such as
                // null, gives 0.
                when (fieldName) {
                    "freeTime" -> freeTime = jp.valueAsLong
                    "minRidingTime" -> minRidingTime = jp.valueAsLong
                    "maxMoney" -> maxMoney = jp.valueAsInt
                    else -> JsonAdapterGlobalConfig.logUnknownField(fieldName, this)
                }
                jp.skipChildren()
            }
            return RedPacketConfig(minRidingTime, freeTime, maxMoney)
        }

        override fun serializeFields(t: RedPacketConfig, jg: JsonGenerator) {
            jg.writeNumberField("minRidingTime", t.minRidingTime)
            jg.writeNumberField("freeTime", t.freeTime)
            jg.writeNumberField("maxMoney", t.maxMoney)
        }

    }
}
