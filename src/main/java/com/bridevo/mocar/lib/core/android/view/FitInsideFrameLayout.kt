/*
 * Measures a FrameLayout with one spec used for both width and height, so both sides follow a
 * single dimension.
 */
package com.bridevo.mocar.lib.core.android.view

import android.content.Context
import android.support.annotation.AttrRes
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

class FitInsideFrameLayout : FrameLayout {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, @AttrRes defStyleAttr: Int) : super(context, attrs,defStyleAttr)

    override fun onMeasure(wms: Int, hms: Int) {
        // When both modes are unspecified, the smaller size becomes an AT_MOST limit: 300 and 500
        // give AT_MOST 300 for both sides. When only the width is unspecified, the height spec is
        // used; otherwise the width spec is used.
        val ms = if (View.MeasureSpec.getMode(wms) == View.MeasureSpec.UNSPECIFIED && View.MeasureSpec.getMode(hms) == View.MeasureSpec.UNSPECIFIED) {
            val size = View.MeasureSpec.getSize(wms)
            View.MeasureSpec.makeMeasureSpec(
                    Math.min(size, View.MeasureSpec.getSize(hms)),
                    View.MeasureSpec.AT_MOST
            )
        }
        else if (View.MeasureSpec.getMode(wms) == View.MeasureSpec.UNSPECIFIED) {
            hms
        }
        else {
            wms
        }
        super.onMeasure(ms, ms)
    }
}
