package com.bridevo.mocar.lib.core.android.text

import android.graphics.Paint
import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.TypefaceSpan

/**
 * A typeface span that can also carry a typeface object, a text size in pixels and a color. The
 * typeface wins over the family when given; a size or color of 0 leaves that part unchanged.
 */
class CustomTypefaceSpan(
    family: String,
    private val typeface: Typeface?,
    private val size: Int,
    private val color: Int
) : TypefaceSpan(family) {

    override fun updateDrawState(ds: TextPaint) {
        apply(ds)
        if (color != 0) {
            ds.color = color
        }
    }

    override fun updateMeasureState(paint: TextPaint) {
        apply(paint)
    }

    private fun apply(paint: Paint) {
        val tf = typeface ?: family?.let { Typeface.create(it, paint.typeface?.style ?: Typeface.NORMAL) }
        if (tf != null) {
            // Keeps a bold or italic style of the text that the new face does not have itself.
            val missing = (paint.typeface?.style ?: Typeface.NORMAL) and tf.style.inv()
            if (missing and Typeface.BOLD != 0) paint.isFakeBoldText = true
            if (missing and Typeface.ITALIC != 0) paint.textSkewX = -0.25f
            paint.typeface = tf
        }
        if (size > 0) {
            paint.textSize = size.toFloat()
        }
    }
}
