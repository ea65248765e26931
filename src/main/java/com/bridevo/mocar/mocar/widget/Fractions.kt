package com.bridevo.mocar.mocar.widget

import com.bridevo.mocar.lib.core.android.measurement.optional1PlaceFormat
import com.bridevo.mocar.lib.core.android.measurement.optional2PlacesFormat

/**
 * At most one decimal, none when it is zero: 1.5 gives "1.5", 2.0 gives "2".
 */
fun Double.withOptional10thFraction(): String = optional1PlaceFormat.format(this)

/**
 * An amount in yuan with at most two decimals (fen), none when they are zero: 12.5 gives "12.5",
 * 3.0 gives "3".
 */
fun Double.withOptional100thFraction(): String = optional2PlacesFormat.format(this)

/**
 * A price in yuan with its unit, e.g. 0.5 gives "0.5元".
 */
fun yuan(amount: Double): String = "${amount.withOptional100thFraction()}元"
