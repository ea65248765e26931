/*
 * Shared number formatters with fixed or optional zero, one or two decimal places, plus a
 * BigDecimal constant of 100.
 */
package com.bridevo.mocar.lib.core.android.measurement

import java.math.BigDecimal
import java.text.DecimalFormat

val fixed0PlaceFormat = DecimalFormat("0")

val optional1PlaceFormat = DecimalFormat("0.#")

val optional2PlacesFormat = DecimalFormat("0.##")

val fixed1PlaceFormat = DecimalFormat("0.0")

val fixed2PlacesFormat = DecimalFormat("0.00")

val bigDecimal100 = BigDecimal(100)
