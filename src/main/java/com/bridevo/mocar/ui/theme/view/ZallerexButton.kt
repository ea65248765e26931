/*
 * Button that reads a corner radius and enabled and disabled colors from the TripButton
 * attributes, then builds its state background once during construction. It also centers its text
 * and makes itself clickable.
 */
package com.bridevo.mocar.ui.theme.view

import android.content.Context
import android.graphics.drawable.StateListDrawable
import android.support.v7.widget.AppCompatButton
import android.util.AttributeSet
import android.view.Gravity

import com.bridevo.mocar.lib.core.android.graphics.rippleDrawableRounded
import com.bridevo.mocar.ui.theme.R

class ZallerexButton : AppCompatButton {

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        // Any missing attribute falls back to 0, which gives square corners and a fully
        // transparent color.
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.TripButton)
        mRadius = typedArray.getDimensionPixelOffset(R.styleable.TripButton_radius, 0)
        mEnableColor = typedArray.getColor(R.styleable.TripButton_enable_color, 0)
        mDisableColor = typedArray.getColor(R.styleable.TripButton_disable_color, 0)
        typedArray.recycle()

        gravity = Gravity.CENTER
        isClickable = true

        // The background is built only here, so setting mEnableColor or mDisableColor later does
        // not change it until rappleDrawable is assigned to background again.
        background = rappleDrawable
    }

    private var mRadius: Int = 0

    var mEnableColor: Int = 0

    var mDisableColor: Int = 0

    /**
     * Each read builds a new StateListDrawable from the current radius and colors.
     */
    val rappleDrawable: StateListDrawable
        get() {
            val stateListDrawable = StateListDrawable()
            val enableDrawable = rippleDrawableRounded(mEnableColor, mDisableColor, intArrayOf(mRadius, mRadius, mRadius, mRadius))
            val unableDrawable = rippleDrawableRounded(mDisableColor, mDisableColor, intArrayOf(mRadius, mRadius, mRadius, mRadius))
            stateListDrawable.addState(intArrayOf(android.R.attr.state_enabled), enableDrawable)
            // The empty state set matches any state, and StateListDrawable uses the first matching
            // entry, so this entry must come after the enabled one or it would hide it.
            stateListDrawable.addState(intArrayOf(), unableDrawable)
            return stateListDrawable
        }

}
