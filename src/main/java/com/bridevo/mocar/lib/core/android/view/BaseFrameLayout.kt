package com.bridevo.mocar.lib.core.android.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.NinePatchDrawable
import android.support.annotation.AttrRes
import android.widget.FrameLayout
import android.util.AttributeSet

import com.bridevo.mocar.lib.core.R
import com.bridevo.mocar.lib.core.android.view.traits.DrawOutside

/**
 * A FrameLayout that, like [BaseTextView], can paint a nine-patch outside its bounds
 * (app:outsideBackground).
 */
open class BaseFrameLayout @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        @AttrRes defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    var outsideBackground: NinePatchDrawable? = null
        set(value) {
            field = value
            outsideBackground?.getPadding(outsideBackgroundPadding)
            setBackgroundDrawable(DrawOutside.solidTransparentHack)
            invalidate()
        }

    private val outsideBackgroundPadding = Rect()

    init {
        val a = context.obtainStyledAttributes(attrs, R.styleable.View)
        a.getDrawable(R.styleable.View_outsideBackground)?.let {
            // Only then must the view draw itself, which a layout otherwise skips.
            setWillNotDraw(false)
            outsideBackground = it as NinePatchDrawable
        }
        a.recycle()
    }

    override fun draw(canvas: Canvas) {
        outsideBackground?.let { DrawOutside.drawOutside(this, canvas, it, outsideBackgroundPadding, 255) }
        super.draw(canvas)
    }
}
