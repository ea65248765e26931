/*
 * Converts between seconds, minutes and hours using multiplication or truncating division, and
 * formats second counts as clock strings.
 */
package com.bridevo.mocar.lib.core.android.measurement

fun Long.secondsToMinutes() = this / 60

fun Long.secondsToHours() = this / 3600

fun Long.hoursToSeconds() = 3600 * this

fun Long.hoursToMinutes() = 60 * this

fun Long.minutesToSeconds() = 60 * this

fun Long.minutesToHours() = this / 60

fun Long.formatSecondsToMinutesAndSeconds(): String {
    // Splits the total into whole minutes and leftover seconds, so 125 gives 02:05.
    val minute = (this / 60).toInt()
    val second = this - minute * 60

    var strMinute = if (minute > 9) minute.toString() else "0$minute"
    var strSecond = if (second > 9) second.toString() else "0$second"

    return "$strMinute:$strSecond"
}

/**
 * Dividing by 60 first makes the same layout read hours:minutes, so 7500 gives 02:05.
 */
fun Long.formatSecondsToHoursAndMinutes() = (this / 60).formatSecondsToMinutesAndSeconds()

fun Long.formatSecondsToOptionalHours(): String {
    val hours = this / 3600
    // Hours appear only when non-zero, so 3725 gives 1:02:05.
    return if (hours == 0L) formatSecondsToMinutesAndSeconds() else "$hours:${(this - 3600 * hours).formatSecondsToMinutesAndSeconds()}"
}
