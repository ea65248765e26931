/*
 * Draws a pin-shaped loading indicator: a dark disc with a white dot, above a vertical stem, in a
 * fixed 24 by 88 dp box. setLoading is the entry point. Turning it on starts an endlessly
 * repeating pulse of the white dot and shortens the stem. Turning it off lengthens the stem again
 * and lets the pulse end at its next cycle boundary. Both animators write the shared fields
 * tailSize and smallCircleScale and invalidate, and onDraw reads those fields on each frame.
 */
package com.bridevo.mocar.animation

import android.animation.Animator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

import com.bridevo.mocar.lib.core.android.BasicTheme
import com.bridevo.mocar.lib.core.android.graphics.withAlpha
import com.bridevo.mocar.lib.core.android.view.displayDensity
import com.bridevo.mocar.lib.core.android.view.animation.cubicEaseOut
import com.bridevo.mocar.lib.core.android.view.animation.linearInterpolator
import com.bridevo.mocar.lib.core.android.view.animation.quadEaseIn
import com.bridevo.mocar.lib.core.android.view.animation.quadEaseOut
import com.bridevo.mocar.lib.core.android.view.animation.tween

class LoadingPinView : View {

    constructor(context: Context):super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)


    /**
     * Base cycle length in milliseconds: one pulse lasts this long, and the stem moves in a
     * quarter of it, which is 550 / 4 = 137 ms after integer division.
     */
    private val duration = 550L

    /**
     * Stem length factor from 0 to 1: 1 is the full 22 dp stem, and 0 shrinks it to 55% (see
     * onDraw).
     */
    private var tailSize: Float = 1f
    /**
     * Kept as a float, so the +0.5f offset adds half a pixel to the radius instead of rounding it.
     */
    private val circleRadius = 12 * displayDensity + 0.5f
    private val smallCircleRadius = 4 * displayDensity + 0.5f

    /**
     * Multiplier on the white dot's radius, 1 at rest, which the pulse drives up and back.
     */
    private var smallCircleScale: Float = 1f
    @SuppressLint("Range")
    private val circlePaint = Paint().apply {
        color = 0x191D21.withAlpha(1f)
        isAntiAlias = true
        alpha = 255
        strokeWidth = 0f
    }

    @SuppressLint("Range")
    private val tailPaint = Paint().apply {
        color = 0x191D21.withAlpha(1f)
        isAntiAlias = true
        // Stem thickness is truncated to whole pixels; for example, density 2 gives 6.5, which
        // becomes 6.
        strokeWidth = (3 * displayDensity + 0.5f).toInt().toFloat()
        alpha = 255
    }

    /**
     * Copies the disc paint's settings, such as anti-aliasing, then recolours it white.
     */
    private val smallCirclePaint = Paint(circlePaint).apply {
        color = BasicTheme.white
        strokeWidth = 0f
    }

    /**
     * Ignores the parent's measure specs and always reports 24 by 88 dp, rounded to pixels.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(
            (24 * displayDensity + 0.5f).toInt(),
            (88 * displayDensity + 0.5f).toInt()
        )
    }


    private var loading = false
    private var tailAnim: Animator? = null
    private var circleAnim: Animator? = null
    fun getLoading() = loading
    /**
     * Acts only on a real change, so repeated calls with the same value do not restart the
     * animations.
     */
    fun setLoading(l: Boolean) {
        if (l != loading) {
            loading = l
            if (loading) {
                playCircleAnim()
                tailAnimateTo(0f)
            } else {
                tailAnimateTo(1f)
            }
        }
    }

    /**
     * Animates tailSize from its current value to the target, so reversing midway continues from
     * where the stem is instead of jumping.
     */
    private fun tailAnimateTo(i: Float) {
        tailAnim =  ValueAnimator.ofFloat(0f, 1f).apply {
            this.duration = this@LoadingPinView.duration / 4
            interpolator = linearInterpolator
            val tailStart = tailSize
            val tailEnd = i
            addUpdateListener { a ->
                val v = a.animatedFraction
                tailSize = tween(tailStart, tailEnd, v, cubicEaseOut)
                this@LoadingPinView.invalidate()
            }
            // Here tailAnim still refers to the previous animator, because the outer assignment
            // happens only after apply returns; cancelling it keeps two animators from fighting
            // over tailSize.
            tailAnim?.cancel()
            tailAnim = this
            start()
        }

    }

    private fun playCircleAnim() {
        // Reuses an animator that is still running, for example when loading is switched off and
        // back on before the cycle ends, so the pulse never doubles.
        circleAnim?:ValueAnimator.ofFloat(0f, 1f).apply {
            // -1 is ValueAnimator.INFINITE; the repeat listener decides when to stop.
            repeatCount = -1
            duration = this@LoadingPinView.duration
            interpolator = linearInterpolator
            addUpdateListener { a ->
                circleAnim?.let {
                    val v = a.animatedFraction
                    // Grow during the first half of the cycle, shrink back during the second
                    smallCircleScale = if (v > 0.5f) {
                        // If the easings run from 0 to 1, v = 0.5 gives 2 and v = 1 gives 1, which
                        // matches the start value, so repeats join seamlessly.
                        2 - quadEaseIn.getInterpolation((v - 0.5f) * 2)
                    } else {
                        quadEaseOut.getInterpolation(2 * v) + 1
                    }
                    this@LoadingPinView.invalidate()
                }
            }
            removeAllListeners()
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator) {
                    // Stopping only at a cycle boundary, where the scale is back at its start
                    // value, avoids a visible snap; clearing circleAnim lets the next
                    // playCircleAnim build a fresh animator.
                    if(!loading){
                        cancel()
                        circleAnim = null
                        smallCircleScale = 1F
                        invalidate()
                    }
                }

                override fun onAnimationEnd(animation: Animator) {
                    smallCircleScale = 1F
                }

                override fun onAnimationCancel(animation: Animator) {
                    smallCircleScale = 1F
                }

                override fun onAnimationStart(animation: Animator) {}
            })
            circleAnim = this
            start()
        }
    }

    override fun onDraw(canvas: Canvas) {
        val cx = canvas.width / 2f
        // Starts the stem 2 dp inside the bottom of the disc, which is centred at (cx, cx), so the
        // two shapes join without a gap.
        val y = cx + circleRadius - (2 * displayDensity + 0.5f).toInt()
        // Stem length is 22 dp scaled by 0.55 to 1.0; at density 2 that is 44 px when idle and
        // 24.2 px while loading.
        canvas.drawLine(
            cx,
            y,
            cx,
            y + ((22 * displayDensity + 0.5f).toInt()) * (tailSize * 0.45f + 0.55f),
            tailPaint
        )
        canvas.drawCircle(cx, cx, circleRadius, circlePaint)
        // Drawn after the disc so the white dot sits on top.
        canvas.drawCircle(cx, cx, smallCircleRadius * smallCircleScale, smallCirclePaint)
    }
}
