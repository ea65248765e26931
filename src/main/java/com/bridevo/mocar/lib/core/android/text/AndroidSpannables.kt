/*
 * Wraps text in a SpannableStringBuilder with a CustomTypefaceSpan over matched ranges. The String
 * form styles the first case-insensitive match and the Regex form styles every match. Both return
 * the builder even when nothing matched.
 */
package com.bridevo.mocar.lib.core.android.text

import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned

/***
 * Applies a typeface span to the first case-insensitive occurrence of [subString].
 */
fun String.replaceWithTypeface(
                        subString: String,
                        family: String = "",
                        typeface: Typeface? = null,
                        size: Int = 0,
                        color: Int = 0) : SpannableStringBuilder {
    val str = this
    val lowerStr = str.toLowerCase()
    val lowerSub = subString.toLowerCase()
    // Lowercasing both sides makes the search ignore case. For example, "Hello World" with "world"
    // gives start 6 and a span from 6 up to 11.
    val start = lowerStr.indexOf(lowerSub)
    val ssb = SpannableStringBuilder(str)

    if (start != -1) {
        ssb.setSpan(
            CustomTypefaceSpan(
                family,
                typeface,
                size,
                color
            ),
            start,
            start + subString.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
    }

    return ssb
}


fun Regex.replaceWithTypeface(
                        str: String,
                        family: String = "",
                        typeface: Typeface? = null,
                        size: Int = 0,
                        color: Int = 0) : SpannableStringBuilder {
    val regex = this
    val ssb = SpannableStringBuilder(str)

    regex.findAll(str).forEach {
        // Each match gets a new span object. IntRange.last is inclusive while the setSpan end is
        // exclusive, so a match at 3..4 becomes a span from 3 up to 5.
        ssb.setSpan(
            CustomTypefaceSpan(
                family,
                typeface,
                size,
                color
            ),
            it.range.first,
            it.range.last + 1,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
    }

    return ssb
}
