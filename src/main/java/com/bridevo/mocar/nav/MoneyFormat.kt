/*
 * Turns amounts held as a Long count of hundredths into display strings. Every public helper ends
 * in the private CurrencyEnum.format, most of them through formatDefaultCurrency, which reads the
 * currency from api.register on each call. The private format picks a number format, divides the
 * amount by 100, and then may add the currency unit after the number or the symbol before it.
 */
package com.bridevo.mocar.nav

import com.bridevo.mocar.api.api
import com.bridevo.mocar.data.CurrencyEnum
import com.bridevo.mocar.lib.core.android.measurement.bigDecimal100
import com.bridevo.mocar.lib.core.android.measurement.fixed0PlaceFormat
import com.bridevo.mocar.lib.core.android.measurement.fixed1PlaceFormat
import com.bridevo.mocar.lib.core.android.measurement.fixed2PlacesFormat
import com.bridevo.mocar.lib.core.android.measurement.optional1PlaceFormat
import com.bridevo.mocar.lib.core.android.measurement.optional2PlacesFormat

import java.math.BigDecimal

fun formatWithoutSymbol(p: Long) = formatDefaultCurrency(p, optionalPlaces = 2, needSymbol = false)

fun formatWithoutSymbol(p: Long, optionalPlaces: Int? = 2) =
    formatDefaultCurrency(p, optionalPlaces = optionalPlaces, needSymbol = false)

fun formatDefaultCurrencyTwoPlaces(p: Long) = formatDefaultCurrency(p, fixedPlaces = 2)

fun formatDefaultCurrencyPrefixTwoPlaces(p: Long, withSymbol: Boolean) =
    formatDefaultCurrency(p, suffix = false, fixedPlaces = 2, needSymbol = withSymbol)

fun formatDefaultCurrency(p: Long) =
    formatDefaultCurrency(p, optionalPlaces = 2)

/**
 * Looks up the currency at call time, so the output follows whatever currency the register holds
 * when this runs.
 */
fun formatDefaultCurrency(
    p: Long,
    suffix: Boolean = true,
    optionalPlaces: Int? = null,
    fixedPlaces: Int? = null,
    needSymbol:Boolean = true
): String =
    api.register.get().currency.format(p, suffix, optionalPlaces, fixedPlaces,needSymbol)

fun CurrencyEnum.format(p: Long, suffix: Boolean = true) =
    format(p, suffix, optionalPlaces = 2)

/**
 * The receiver is not read here, because the amount goes through formatDefaultCurrency in the
 * register's currency with neither symbol nor unit.
 */
fun CurrencyEnum.formatWithoutSymbolAndSuffix(p: Long, optionalPlaces: Int? = 2) =
    formatDefaultCurrency(p, suffix = false, optionalPlaces = optionalPlaces, needSymbol = false)

fun formatSymbolAhead(p: Long): String {
    return api.register.get().currency.format(p, suffix = false)
}

private fun CurrencyEnum.format(
    p: Long,
    suffix: Boolean = true,
    optionalPlaces: Int? = null,
    fixedPlaces: Int? = null,
    needSymbol:Boolean = true
): String {

    // JPY, KRW and CLP always use the zero-place format, whatever places were asked for. For other
    // currencies optionalPlaces wins over fixedPlaces when both are set, and a count other than 0
    // to 2, or both being null, throws IllegalStateException.
    val m = when (this) {
        CurrencyEnum.JPY,
        CurrencyEnum.KRW,
        CurrencyEnum.CLP -> {
            fixed0PlaceFormat
        }
        else -> when {
            optionalPlaces != null -> when (optionalPlaces) {
                0 -> {
                    fixed0PlaceFormat
                }
                1 -> {
                    optional1PlaceFormat
                }
                2 -> {
                    optional2PlacesFormat
                }

                else -> throw IllegalStateException("Not supported")
            }

            fixedPlaces != null -> when (fixedPlaces) {
                0 -> {
                    fixed0PlaceFormat
                }

                1 -> {
                    fixed1PlaceFormat
                }
                2 -> {
                    fixed2PlacesFormat
                }

                else -> throw IllegalStateException("Not supported")
            }

            else -> throw IllegalStateException("Not supported")
        }

    }

    // p counts hundredths, so 12345 becomes 123.45 before formatting, and with suffix true the
    // result is the formatted number, a space and then getUnit().
    var numStr=m.format(BigDecimal(p).divide(bigDecimal100))
    if(needSymbol){
        numStr=if (suffix) {
            numStr.plus(" ").plus(getUnit())
        } else {
            symbol+numStr
        }
    }
    return numStr
}
