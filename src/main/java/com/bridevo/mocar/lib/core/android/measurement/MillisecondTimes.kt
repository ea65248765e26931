/*
 * Converts seconds or minutes into milliseconds for Int and Long values.
 */
package com.bridevo.mocar.lib.core.android.measurement

fun Int.secondsToMillis() = this * 1000

fun Long.secondsToMillis() = 1000 * this

fun Long.minutesToMillis() = 1000 * this * 60
