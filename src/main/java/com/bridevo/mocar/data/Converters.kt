/*
 * Converts between raw JSON wire values and app types by pairing a base JsonAdapter with a `to`
 * (wire to app) and `from` (app to wire) mapping. The two location adapters read the coordinate
 * type from locationProvider when decoding, and annotatedTime reads the clock. Neither writes the
 * coordinate type or clock value back on encoding.
 */
package com.bridevo.mocar.data

import android.graphics.Color
import android.os.SystemClock
import android.text.TextUtils
import com.bridevo.mocar.location.CoordinateType
import com.bridevo.mocar.location.Location
import com.bridevo.mocar.location.locationProvider
import java.math.BigDecimal
import java.math.RoundingMode
import org.zaldafen.kotlinparsergenerator.ConvertedJsonAdapter
import org.zaldafen.kotlinparsergenerator.JsonAdapter

/**
 * An empty string decodes to null and null encodes to "", so an empty wire value and a null one
 * look the same to the app.
 */
val nullOrNonEmptyString = object : ConvertedJsonAdapter<String, String?>(JsonAdapter.stringAdapter) {
    override fun to(from: String): String? {
        return if (from.isEmpty()) null else from
    }

    override fun from(to: String?): String {
        return to ?: ""
    }
}

val hashTagEndSeparatedStrings = object :
    ConvertedJsonAdapter<String, List<String>>(JsonAdapter.stringAdapter) {
    override fun from(to: List<String>): String {
        // Every item gets a trailing '#', e.g. ["a","b"] becomes "a#b#". Empty items and items
        // containing '#' are lost when the string is decoded again.
        return to.map { it + '#' }.joinToString("")
    }

    override fun to(from: String): List<String> {
        return from.split('#').filter { it.isNotEmpty() }
    }
}

val commaSeparatedStrings = object :
    ConvertedJsonAdapter<String, List<String>>(JsonAdapter.stringAdapter) {
    override fun from(to: List<String>): String {
        return to.joinToString(",")
    }

    override fun to(from: String): List<String> {
        // Unlike the '#' adapter, empty pieces are kept, so "" decodes to a one-element list
        // holding "".
        return from.split(",")
    }
}

val intToCountryEnum = object :
    ConvertedJsonAdapter<Int, CountryEnum>(JsonAdapter.intAdapter) {
    override fun from(to: CountryEnum): Int {
        return to.id
    }

    override fun to(from: Int): CountryEnum {
        return CountryEnum.fromId(from)
    }
}


val intToCurrencyEnum = object :
    ConvertedJsonAdapter<Int, CurrencyEnum>(JsonAdapter.intAdapter) {
    override fun from(to: CurrencyEnum): Int {
        return to.id
    }

    override fun to(from: Int): CurrencyEnum {
        return CurrencyEnum.fromId(from)
    }
}

val minutesToSeconds = object : ConvertedJsonAdapter<Double, Long>(JsonAdapter.doubleAdapter) {
    override fun to(from: Double): Long {
        // toLong truncates toward zero, e.g. 1.5 minutes becomes 90 seconds and 0.01 minutes
        // becomes 0.
        return (from * 60).toLong()
    }

    override fun from(to: Long): Double {
        return 1.0 * to / 60
    }
}

// Polygon encoded as "lng,lat;lng,lat;..."
val fencePolygon =
    object : ConvertedJsonAdapter<String, List<Location>>(JsonAdapter.stringAdapter) {
        override fun to(from: String): List<Location> {
            val vectors = mutableListOf<Location>()
            if (TextUtils.isEmpty(from)) return vectors
            // A trailing ";" leaves an empty last piece, which is dropped, e.g. "1,2;3,4;" yields
            // two points.
            val fenceGeos = from.split(";").dropLastWhile { it.isEmpty() }
            for (fenceGeo in fenceGeos) {
                val value = fenceGeo.split(",").dropLastWhile { it.isEmpty() }
                // The wire order is lng,lat, so value[1] is passed first to match what `from`
                // writes. A pair with fewer than two numbers throws.
                val vector =
                    Location(
                        value[1].toDouble(),
                        value[0].toDouble(),
                        locationProvider.currentCoordinateType()
                    )
                vectors.add(vector)
            }
            return vectors
        }

        override fun from(to: List<Location>): String {
            val builder = StringBuilder()
            for (location in to) {
                builder.append(location.longitude).append(",").append(location.latitude).append(";")
            }
            return builder.toString()
        }
    }


// Minutes on the wire, seconds in AnnotatedTime.
val annotatedTime =
    object : ConvertedJsonAdapter<Long, AnnotatedTime>(JsonAdapter.longAdapter) {
        override fun to(from: Long): AnnotatedTime {
            // The decode moment is recorded as elapsedRealtime next to the value in seconds, e.g.
            // 5 becomes 300.
            return AnnotatedTime(SystemClock.elapsedRealtime(), from * 60)
        }

        override fun from(to: AnnotatedTime): Long {
            // Integer division drops leftover seconds, e.g. 150 seconds encodes as 2.
            return to.time / 60
        }
    }


val doubleMoneyToIntMoney = object : ConvertedJsonAdapter<String, Int>(JsonAdapter.stringAdapter) {

    val bigDecimal100: BigDecimal = BigDecimal.valueOf(100)

    override fun to(from: String): Int {
        if (from == "") {
            return 0
        }

        // "12.345" times 100 is 1234.5, which rounds HALF_UP to 1235 cents. Non-numeric text
        // throws NumberFormatException, and values outside Int range make intValueExact throw.
        return BigDecimal(from)
            .multiply(bigDecimal100)
            .setScale(0, RoundingMode.HALF_UP)
            .intValueExact()
    }

    override fun from(to: Int): String {
        // Dividing by 100 always ends, so there is no rounding, e.g. 1235 becomes "12.35".
        return BigDecimal.valueOf(to.toLong())
            .divide(bigDecimal100)
            .toString()
    }
}

/**
 * This is the fallback when the array has fewer than two numbers.
 */
val defaultLocation = Location(0.0, 0.0, CoordinateType.WGS84)
val doubleArrayToLocation =
    object : ConvertedJsonAdapter<List<Double>, Location>(JsonAdapter.doubleAdapter.arrayAdapter()) {
        override fun to(from: List<Double>): Location {
            // The array is [lng, lat], the same order that `from` writes.
            return if (from.size < 2) defaultLocation else Location(
                from[1],
                from[0],
                locationProvider.currentCoordinateType()
            )
        }

        override fun from(to: Location): List<Double> {
            return listOf(to.longitude, to.latitude)
        }
    }

val colorStringToColorInt = object : ConvertedJsonAdapter<String, Int>(JsonAdapter.stringAdapter) {
    override fun to(from: String): Int {
        // parseColor throws IllegalArgumentException for strings it cannot read.
        return Color.parseColor(from)
    }

    // Pads a single hex digit so that every channel takes two characters, e.g. 5 becomes "05".
    private fun Int.hc(): String {
        val str = Integer.toHexString(this)
        return if (str.length == 1) "0$str" else str
    }

    override fun from(to: Int): String {
        val a = Color.alpha(to)
        val r = Color.red(to)
        val g = Color.green(to)
        val b = Color.blue(to)
        // Always writes lowercase #AARRGGBB, even for fully opaque colors, e.g. opaque red becomes
        // "#ffff0000".
        return "#${a.hc()}${r.hc()}${g.hc()}${b.hc()}"
    }
}

val intToBoolean = object: ConvertedJsonAdapter<Int, Boolean>(JsonAdapter.intAdapter) {
    override fun from(to: Boolean): Int {
        return if (to) 1 else 0
    }

    override fun to(from: Int): Boolean {
        // Only exactly 1 is true, so 2 or -1 decode as false.
        return from == 1
    }
}

val nyStringToBoolean = object: ConvertedJsonAdapter<String, Boolean>(JsonAdapter.stringAdapter) {
    override fun from(to: Boolean): String {
        return if (to) "Y" else "N"
    }

    override fun to(from: String): Boolean {
        // Only an exact "Y" is true, so "y" or "" decode as false.
        return from == "Y"
    }
}
