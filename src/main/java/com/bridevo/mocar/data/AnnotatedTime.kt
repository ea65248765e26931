/*
 * Pairs a time value in seconds with the `SystemClock.elapsedRealtime` reading (in milliseconds)
 * taken when it was recorded, so the value can be aged by the time passed since. `correctedTime`
 * counts forward and `correctedLastingTime` counts down. The companion reads and writes both
 * fields as JSON with Jackson streaming calls.
 */
package com.bridevo.mocar.data

import android.os.SystemClock
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable
import kotlin.math.max
import kotlin.math.min
import org.zaldafen.kotlinparsergenerator.JsonAdapterGlobalConfig
import org.zaldafen.kotlinparsergenerator.ObjectJsonAdapter

data class AnnotatedTime(@JvmField val elapsedRealtime: Long, /* in s */ @JvmField val time: Long) : Serializable {

    /**
     * Stamps the given time with the current elapsed-realtime reading.
     */
    constructor(t: Long) : this(SystemClock.elapsedRealtime(), t)

    fun correctedTime(): Long {
        // Example: `time` 100, stamped at 5000 ms, now 8500 ms gives 100 + 3500/1000 = 103. If the
        // clock reads below the stamp, as after a reboot, nothing is added.
        return time + max(0L, SystemClock.elapsedRealtime() - elapsedRealtime) / 1000
    }

    /**
     * 注意：只能用于表示比当前时间慢的剩余时间
     */
    fun correctedLastingTime(): Long {
        // Example: `time` 60, stamped at 5000 ms, now 8500 ms gives 60 + (-3500/1000) = 57.
        // Division truncates partial seconds, and the result never drops below 0.
        return max(0L, time + min(0L, elapsedRealtime - SystemClock.elapsedRealtime()) / 1000)
    }

    companion object : ObjectJsonAdapter<AnnotatedTime>() {

        override val empty = AnnotatedTime(0, 0)

        override fun parse(jp: JsonParser): AnnotatedTime {
            // Non-object input is skipped whole and yields `empty`.
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return empty
            } else {
                var elapsedRealtime = 0L
                var time = 0L
                while (jp.nextToken() != JsonToken.END_OBJECT) {
                    val fieldName = jp.currentName
                    // Moves from the field name to its value before reading.
                    jp.nextToken()
                    when (fieldName) {
                        "elapsedRealtime" -> elapsedRealtime = jp.valueAsLong
                        "time" -> time = jp.valueAsLong
                        else -> JsonAdapterGlobalConfig.logUnknownField(fieldName, this)
                    }
                    // Skips any nested object or array so the loop resumes at the next field name.
                    jp.skipChildren()
                }
                return AnnotatedTime(elapsedRealtime, time)
            }
        }

        override fun serializeFields(t: AnnotatedTime, jg: JsonGenerator) {
            jg.writeNumberField("elapsedRealtime", t.elapsedRealtime)
            jg.writeNumberField("time", t.time)
        }
    }

}
