/*
 * Passes every touch event this layout sees to a GestureDetector and reports flings through the
 * replaceable onFlingHandler. A fling the handler accepts is intercepted from child views; other
 * events go through the normal ConstraintLayout dispatch.
 */
package com.bridevo.mocar.mocar.widget

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent

class SwipeConstraintLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr) {
    private val gestureHandler: GestureDetector
    /**
     * The default returns false, so nothing is intercepted until a handler is assigned.
     */
    var onFlingHandler: ((e1: MotionEvent?, e2: MotionEvent?, velocityX: Float, velocityY: Float) -> Boolean) = { _, _, _, _ -> false }

    init {
        gestureHandler = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
            override fun onFling(e1: MotionEvent?, e2: MotionEvent?, velocityX: Float, velocityY: Float): Boolean {
                return onFlingHandler(e1, e2, velocityX, velocityY)
            }
        })
    }

    /**
     * Returning true claims the gesture from its first down event, so later move and up events
     * keep reaching the detector.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (gestureHandler.onTouchEvent(event)) {
        }

        return true
    }

    /**
     * Takes the event from children only when the detector reports a fling that onFlingHandler
     * accepted.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        if (gestureHandler.onTouchEvent(ev)) {
            return true
        }
        return super.onInterceptTouchEvent(ev)
    }
}
