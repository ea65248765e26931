/*
 * Bottom sheet that plays a success animation when shown and dismisses itself once the animation
 * ends. The layout is set in the constructor, so the animation view exists before show() calls
 * start().
 */
package com.bridevo.mocar.mocar.model

import android.animation.Animator
import android.content.Context
import android.support.design.widget.BottomSheetDialog
import com.airbnb.lottie.LottieAnimationView
import com.bridevo.mocar.R

class PayCompleteDialog(ctx: Context) : BottomSheetDialog(ctx) {
    init {
        initView()
    }

    fun initView() {
        setContentView(R.layout.mocar_pay_complete)
    }

    override fun show() {
        super.show()
        // Starts the animation only after the sheet is visible.
        start()
    }

    fun start() {
        // If the view is missing, the safe call skips it and the sheet stays open until dismissed
        // another way.
        findViewById<LottieAnimationView>(R.id.viewMocarSuccessAnimation)?.addAnimatorListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(p0: Animator?) {

            }

            override fun onAnimationEnd(p0: Animator?) {
                dismiss()
            }

            override fun onAnimationCancel(p0: Animator?) {

            }

            override fun onAnimationStart(p0: Animator?) {

            }
        })
        findViewById<LottieAnimationView>(R.id.viewMocarSuccessAnimation)?.playAnimation()
    }

    override fun onStop() {
        super.onStop()
    }
}
