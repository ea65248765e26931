/*
 * A frame layout whose height is a fraction of its tallest child's height, and every child must
 * fill the width. Changing percentage requests a new layout. If changePercentageBasedOnMeasurement
 * is set, the next measure pass instead derives the fraction from the current height. The flag is
 * cleared on that pass or when onDraw runs.
 */
package com.bridevo.mocar.lib.core.android.view

import android.content.Context
import android.graphics.Canvas
import android.support.annotation.AttrRes
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup

import java.util.ArrayList

class SimpleHeightPercentageLayout : BaseFrameLayout {
    var percentage = 1f
        set(value) {
            if (field != value) {
                field = value
                requestLayout()
            }
        }

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, @AttrRes defStyleAttr: Int) :
            super(context, attrs, defStyleAttr)

    var changePercentageBasedOnMeasurement = false
    override fun onDraw(canvas: Canvas?) {
        changePercentageBasedOnMeasurement = false
        super.onDraw(canvas)
    }

    private val matchParentChildren = ArrayList<View>()
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var maxHeight = 0
        var maxWidth = 0
        children.forEach { child ->
            if (child.layoutParams.width == ViewGroup.LayoutParams.MATCH_PARENT) {
                if (child.layoutParams.height == ViewGroup.LayoutParams.MATCH_PARENT || child.layoutParams.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
                    child.measure(widthMeasureSpec, heightMeasureSpec)
                }
                else {
                    // A child with a fixed pixel height is measured at exactly that height.
                    child.measure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(child.layoutParams.height, View.MeasureSpec.EXACTLY))
                }
                maxHeight = Math.max(maxHeight, child.measuredHeight)
                maxWidth = Math.max(maxWidth, child.measuredWidth)
            }
            else {
                // Measuring fails for any child whose width is not MATCH_PARENT.
                throw Exception("Not supported")
            }
        }


        if (changePercentageBasedOnMeasurement) {
            changePercentageBasedOnMeasurement = false
            // measuredHeight still holds the last pass's result: 300 over a tallest child of 600
            // gives 0.5. The size is kept, and the setter requests another layout only if the
            // value changed.
            percentage = 1f * measuredHeight / maxHeight
            setMeasuredDimension(measuredWidth, measuredHeight)
        }
        else {
            // A tallest child of 400 at percentage 0.5 gives a height of 200.
            setMeasuredDimension(maxWidth, (maxHeight * percentage).toInt())
        }
    }
}
