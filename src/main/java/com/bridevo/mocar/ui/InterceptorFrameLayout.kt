/*
 * A FrameLayout that, while a flag is set, takes every touch event away from its child views.
 */
package com.bridevo.mocar.ui

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout

class InterceptorFrameLayout @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Read on each intercept call, so changing it affects the very next event.
     */
    var isIntercepting = false

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        return if (isIntercepting) true else super.onInterceptTouchEvent(ev)
    }

}
