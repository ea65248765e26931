/*
 * Shared animation helpers: duration constants and interpolator instances, clamped interpolation
 * math, builders for ObjectAnimator and AnimatorSet, an Rx wrapper, and a per-view tag slot. The
 * slot lets tagAndStart and clearTaggedAnimator keep at most one tagged animator running on each
 * view.
 */
package com.bridevo.mocar.lib.core.android.view.animation

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.support.v4.view.animation.LinearOutSlowInInterpolator
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.view.animation.Interpolator
import android.view.animation.LinearInterpolator
import com.bridevo.mocar.lib.core.R
import io.reactivex.Single
import kotlin.math.max
import kotlin.math.min

const val animDurationEnter = 225
const val animDurationExit = 195
const val animDurationComplex = 375

val linearInterpolator = LinearInterpolator()
val linearOutSlowIn = LinearOutSlowInInterpolator()

val cubicEaseOut = DecelerateInterpolator(1.5f)
val quadEaseOut = DecelerateInterpolator(1f)
val quadEaseIn = AccelerateInterpolator(1f)
val accelerateDecelerate = AccelerateDecelerateInterpolator()

/**
 * Progress is clamped to [0, 1] before interpolation: tween(0, 100, 1.5f) yields 100, and
 * tween(10, 20, 0.25f) gives 12.5, truncated to 12.
 */
fun tween(from: Int, to: Int, progress: Float, interpolator: Interpolator = linearInterpolator) = (from + (to - from) * interpolator.getInterpolation(min(max(0f, progress), 1f))).toInt()
fun tween(from: Float, to: Float, progress: Float, interpolator: Interpolator = linearInterpolator) = from + (to - from) * interpolator.getInterpolation(min(max(0f, progress), 1f))

/**
 * Passing only a target value makes the animator start from the property's current value when it
 * runs.
 */
fun property(of: View, property: String, to: Float, duration: Long = 200L, interpolator: Interpolator = linearInterpolator): ObjectAnimator {
    return ObjectAnimator.ofFloat(of, property, to).setDuration(duration).also { it.interpolator = interpolator }
}

/**
 * Subscribing starts the animator, and doFinally cancels it when the subscription is disposed or
 * terminates.
 */
fun Animator.asObservable(): Single<Unit> {
    return Single.create<Unit> {
        start()
    }.doFinally {
        cancel()
    }
}

/**
 * The vararg array is copied into a list to reach AnimatorSet's Collection overload.
 */
fun playSequentially(vararg animators: Animator) = AnimatorSet().also { it.playSequentially(animators.toMutableList()) }
fun playTogether(vararg animators: Animator) = AnimatorSet().also { it.playTogether(animators.toMutableList()) }

fun View.clearTaggedAnimator() {
    getTag(R.id.animator_tag).let {
        if (it is Animator) {
            it.cancel()
        }
    }
}

fun Animator.tagAndStart(view: View) {
    // Cancels the previously tagged animator first, so two animators started this way never run
    // together on one view.
    view.clearTaggedAnimator()
    view.setTag(R.id.animator_tag, this)
    start()
}
