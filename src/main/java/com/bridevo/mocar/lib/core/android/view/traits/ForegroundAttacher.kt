package com.bridevo.mocar.lib.core.android.view.traits

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/**
 * Gives any view a foreground drawable (android:foreground), drawn over its content and following
 * its pressed state and touch position. The view forwards its drawing, state, size and touch
 * callbacks to the call* functions.
 */
class ForegroundAttacher(private val view: View) {
    /**
     * Stands for "no foreground": it draws nothing.
     */
    private val none: Drawable = ColorDrawable(Color.TRANSPARENT)

    var foreground: Drawable = none
        private set

    fun initFromAttrsAndDefStyle(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {
        val a = context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.foreground), defStyleAttr, 0)
        a.getDrawable(0)?.let { setForeground(it) }
        a.recycle()
    }

    fun setForeground(drawable: Drawable?) {
        if (foreground === drawable) {
            return
        }
        foreground.callback = null
        view.unscheduleDrawable(foreground)
        foreground = drawable ?: none
        foreground.callback = view
        if (foreground.isStateful) {
            foreground.state = view.drawableState
        }
        view.invalidate()
    }

    fun callOnDraw(canvas: Canvas) {
        if (foreground === none) {
            return
        }
        foreground.setBounds(view.scrollX, view.scrollY, view.scrollX + view.width, view.scrollY + view.height)
        foreground.draw(canvas)
    }

    fun callOnVerifyDrawable(dr: Drawable): Boolean = foreground !== none && dr === foreground

    fun callOnJumpDrawablesToCurrentState() {
        foreground.jumpToCurrentState()
    }

    fun callOnDrawableStateChanged() {
        if (foreground.isStateful) {
            foreground.state = view.drawableState
        }
    }

    fun callOnSizeChanged() {
        view.invalidate()
    }

    /**
     * Moves a ripple's hotspot to the finger; the event is never consumed here.
     */
    fun callOnTouchEvent(event: MotionEvent) {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> foreground.setHotspot(event.x, event.y)
        }
    }
}
