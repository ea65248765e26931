/*
 * Base activity with two helpers. One swaps a fragment into a container. The other animates the
 * toolbar from its current solid color to a target while tinting the status bar to match on each
 * frame.
 */
package com.bridevo.mocar.mocar.ui

import android.animation.ValueAnimator
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.view.View
import android.view.WindowManager
import android.view.animation.LinearInterpolator

import com.bridevo.mocar.app.XinteActivity
import com.bridevo.mocar.lib.core.android.graphics.blendColors

abstract class CarBaseActivity : XinteActivity() {

    /**
     * replace removes any fragment already in frameId, and the transaction is not added to the
     * back stack. commit throws if it runs after the activity has saved its state.
     */
    protected fun showFragment(fragmentManager: FragmentManager, fragment: Fragment, frameId: Int) {
        val transition = fragmentManager.beginTransaction()
        transition.replace(frameId, fragment).commit()
    }

    @Deprecated("Use is Finishing instead, isFinishing is FIXED now")
    fun isFinished(): Boolean {
        return isFinishing
    }

    protected fun changeToolbarColor(color: Int, duration: Long) {
        // Only a ColorDrawable background gives a start color; any other background, or a null
        // toolbar, makes the call do nothing.
        val background = mToolbar?.background
        if (background is ColorDrawable) {
            val curColor = background.color
            val animator = ValueAnimator.ofFloat(0f, 1f)
            // With the linear interpolator the fraction tracks time, so for a 400 ms duration the
            // color is halfway between start and target at 200 ms.
            animator.addUpdateListener { animation ->
                val aniFraction = animation.animatedFraction
                val valueColor = blendColors(curColor, color, aniFraction)
                supportActionBar?.setBackgroundDrawable(ColorDrawable(valueColor))
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // This assignment replaces any other system UI flags already set on the
                        // decor view.
                        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    }
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                    setStatusBarColorCompat(valueColor)
                }
            }
            animator.duration = duration
            animator.interpolator = LinearInterpolator()
            animator.start()
        }
    }

}
