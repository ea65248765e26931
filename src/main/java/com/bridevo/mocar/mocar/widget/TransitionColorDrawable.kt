/*
 * Draws a solid colour that fades from fromColor to toColor over 300 ms, starting the first time
 * it is drawn.
 */
package com.bridevo.mocar.mocar.widget

import android.animation.ValueAnimator
import android.graphics.Canvas
import android.graphics.drawable.ColorDrawable
import android.os.Build

class TransitionColorDrawable(val fromColor: Int, val toColor: Int) : ColorDrawable(fromColor) {

    /**
     * Cleared on the first draw so later redraws do not restart the fade.
     */
    private var isFirstDraw = true
    override fun draw(canvas: Canvas?) {
        if (isFirstDraw) {
            isFirstDraw = false
            // ValueAnimator.ofArgb needs API 21 or above; older devices switch straight to toColor
            // without a fade.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                val anim = ValueAnimator.ofArgb(fromColor, toColor)
                anim.duration = 300
                anim.addUpdateListener {
                    // Each frame stores the interpolated colour and requests a redraw, which draws
                    // that colour.
                    color = it.animatedValue as Int
                    invalidateSelf()
                }
                anim.start()
            } else {
                color = toColor
            }
        }

        super.draw(canvas)
    }
}
