/*
 * Sets TextView text with DIN typefaces or with per-character sizes. The two DIN fonts load lazily
 * from the app assets on first use and are reused afterwards. The DIN helpers pass
 * replaceWithTypeface either sansSerif or sansSerifMedium with the matching DIN face, plus a size
 * equal to the view's current textSize times 1.1.
 */
package com.bridevo.mocar.ui

import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.widget.TextView
import com.bridevo.mocar.lib.core.android.app.androidApp
import com.bridevo.mocar.lib.core.android.displayMetrics
import com.bridevo.mocar.lib.core.android.text.replaceWithTypeface
import com.bridevo.mocar.lib.core.android.text.sansSerif
import com.bridevo.mocar.lib.core.android.text.sansSerifMedium

val dinRegularFont: Typeface by lazy { Typeface.createFromAsset(androidApp.assets, "font/DIN-Regular.otf") }
val dinMediumFont: Typeface by lazy { Typeface.createFromAsset(androidApp.assets, "font/DIN-Medium.otf") }

/**
 * Matches an optional minus sign followed by at least one digit, dot or colon, so -12:30.5 is one
 * match while a lone minus is not.
 */
private val numberRegex = Regex("-?[0-9:.]+")
/**
 * With a textSize of 20 px, 20 * 1.1 becomes 22 after toInt truncation.
 */
private var dinTypefaceSizeScale: Double = 1.1
/**
 * True for digits, '.' and ':'.
 */
private val isNumberOrSymbol: (Char) -> Boolean = {
    it in '0'..'9'
            || it == '.'
            || it == ':'
}

fun TextView.setTextWithNumbersInDinRegular(str: String) {
    text = numberRegex.replaceWithTypeface(str,
                                   sansSerif,
                                   dinRegularFont,
                                   (textSize * dinTypefaceSizeScale).toInt())
}

fun TextView.setTextWithNumbersInDinMedium(str: String) {
    text = numberRegex.replaceWithTypeface(str,
                                   sansSerifMedium,
                                   dinMediumFont,
                                   (textSize * dinTypefaceSizeScale).toInt())
}

/**
 * subStr defaults to the whole string, so by default all of str is the target.
 */
fun TextView.setTextInDinRegular(str: String, subStr: String = str) {
    text = str.replaceWithTypeface(subStr,
                                   sansSerif,
                                   dinRegularFont,
                                   (textSize * dinTypefaceSizeScale).toInt())
}

fun TextView.setTextInDinMedium(str: String, subStr: String = str) {
    text = str.replaceWithTypeface(subStr,
                                   sansSerifMedium,
                                   dinMediumFont,
                                   (textSize * dinTypefaceSizeScale).toInt())
}

fun TextView.setTextWithZallerexStyle(str: String) {
    val sStr = SpannableString(str)

    // Each character gets its own span: digits, dot and colon get 20 sp, and every other
    // character, including minus, gets 16 sp, converted to pixels with +0.5 rounding. For example,
    // a scaledDensity of 2.0 gives 40 px and 32 px.
    str.indices.forEach { index ->
        val size = if (isNumberOrSymbol(str[index])) {
            (20 * displayMetrics.scaledDensity + 0.5f).toInt()
        } else {
            (16 * displayMetrics.scaledDensity + 0.5f).toInt()
        }
        // Passing false for dip makes the size count as pixels, which matches the conversion
        // above.
        sStr.setSpan(AbsoluteSizeSpan(size, false), index, index + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    text = sStr
}
