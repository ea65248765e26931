/*
 * Extends the AppCompat text view with two extra drawing layers: an optional nine-patch drawn
 * around the view by DrawOutside before the normal draw, and a foreground managed by
 * ForegroundAttacher after it. Each View hook that a foreground drawable depends on (state
 * changes, jumps, size, verification, touch) forwards to the attacher. Touch reaches the attacher
 * before the base handling; every other hook runs the base first. The constructor reads the
 * outside background and the font family from XML attributes.
 */
package com.bridevo.mocar.lib.core.android.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.graphics.drawable.NinePatchDrawable
import android.support.annotation.AttrRes
import android.support.v7.widget.AppCompatTextView
import android.util.AttributeSet
import android.view.MotionEvent

import com.bridevo.mocar.lib.core.R
import com.bridevo.mocar.lib.core.android.view.traits.DrawOutside
import com.bridevo.mocar.lib.core.android.view.traits.ForegroundAttacher

open class BaseTextView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        @AttrRes defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

    /**
     * Setting it caches the nine-patch's padding for draw to use and replaces the normal
     * background with DrawOutside.solidTransparentHack.
     */
    var outsideBackground: NinePatchDrawable? = null
        set(value) {
            field = value
            outsideBackground?.getPadding(outsideBackgroundPadding)
            setBackgroundDrawable( DrawOutside.solidTransparentHack )
            invalidate()
        }

    internal var foregroundAttacher = ForegroundAttacher(this)

    private val outsideBackgroundPadding = Rect()

    init {
        foregroundAttacher.initFromAttrsAndDefStyle(context, attrs, defStyleAttr)
        // Without this, a view with no background may skip its drawing, so the outside layer and
        // foreground would not appear.
        setWillNotDraw(false)
        var a = context.obtainStyledAttributes(attrs, R.styleable.View)
        a.getDrawable(R.styleable.View_outsideBackground)?.let { outsideBackground =  it as NinePatchDrawable }
        a.recycle()
        a = context.obtainStyledAttributes(attrs, R.styleable.BaseTextView)
        setFontFamily(a.getString(R.styleable.BaseTextView_fontFamily))
    }

    /**
     * The outside layer is drawn beneath the text and the foreground above it, so the three calls
     * must stay in this order.
     */
    override fun draw(canvas: Canvas) {
        if (outsideBackground != null) {
            DrawOutside.drawOutside(
                    this,
                    canvas,
                    outsideBackground!!,
                    outsideBackgroundPadding,
                    255
            )
        }
        super.draw(canvas)
        foregroundAttacher.callOnDraw(canvas)
    }

    override fun setForeground(drawable: Drawable) {
        foregroundAttacher.setForeground(drawable)
    }

    override fun getForeground(): Drawable {
        return foregroundAttacher.foreground
    }

    override fun verifyDrawable(dr: Drawable): Boolean {
        // Drawables the attacher owns must pass verification, or their invalidations and
        // animations would not redraw this view.
        return super.verifyDrawable(dr) || (foregroundAttacher.callOnVerifyDrawable(dr))
    }

    override fun jumpDrawablesToCurrentState() {
        super.jumpDrawablesToCurrentState()
        foregroundAttacher.callOnJumpDrawablesToCurrentState()
    }

    override fun drawableStateChanged() {
        super.drawableStateChanged()
        foregroundAttacher.callOnDrawableStateChanged()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        foregroundAttacher.callOnSizeChanged()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        foregroundAttacher.callOnTouchEvent(event)
        return super.onTouchEvent(event)
    }

}
