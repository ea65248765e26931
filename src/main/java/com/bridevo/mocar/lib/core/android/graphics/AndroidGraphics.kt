/*
 * Color math and drawable factories for rounded and ripple backgrounds. Every rounded shape goes
 * through roundedShape, which takes GradientDrawable's eight-value corner array. The ripple
 * helpers pair the visible fill with a white mask layer that only bounds the ripple.
 */
package com.bridevo.mocar.lib.core.android.graphics

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.RippleDrawable

/**
 * Returns this RGB color with its alpha byte replaced by [alpha] (0 to 1), e.g.
 * 0x191D21.withAlpha(1f) is 0xFF191D21.
 */
fun Int.withAlpha(alpha: Float): Int = (this and 0x00FFFFFF) or (Math.round(alpha * 255) shl 24)

/**
 * Blends two ARGB colors channel by channel; [ratio] 0 gives [from], 1 gives [to].
 */
fun blendColors(from: Int, to: Int, ratio: Float): Int {
    // For example, blending 0xFF000000 into 0xFFFFFFFF at ratio 0.25 gives each color channel
    // 0*0.75 + 255*0.25 = 63.75, rounded to 64.
    val inverse = 1f - ratio
    return Color.argb(
        Math.round(Color.alpha(from) * inverse + Color.alpha(to) * ratio),
        Math.round(Color.red(from) * inverse + Color.red(to) * ratio),
        Math.round(Color.green(from) * inverse + Color.green(to) * ratio),
        Math.round(Color.blue(from) * inverse + Color.blue(to) * ratio)
    )
}

/**
 * A solid [color] with all corners rounded by [radius] pixels.
 */
fun colorDrawableRounded(color: Int, radius: Int): Drawable = roundedShape(color, radii(radius))

/**
 * A ripple of [rippleColor] over a rounded fill of [color] (transparent when null); [disabledColor]
 * fills the shape while the view is disabled. The ripple stays inside the rounded corners.
 */
fun rippleDrawableRounded(color: Int?, rippleColor: Int, radius: Int, disabledColor: Int? = null): Drawable =
    rippleDrawableRounded(color, rippleColor, intArrayOf(radius, radius, radius, radius), disabledColor)

/**
 * As above with one radius per corner: top-left, top-right, bottom-right, bottom-left.
 */
fun rippleDrawableRounded(color: Int?, rippleColor: Int, radii: IntArray, disabledColor: Int? = null): Drawable {
    // Each corner radius is doubled into an x and a y value, so [4, 4, 8, 8] becomes [4,4, 4,4,
    // 8,8, 8,8], the order GradientDrawable expects.
    val cornerRadii = radii.flatMap { listOf(it.toFloat(), it.toFloat()) }.toFloatArray()
    // With a null color there is no content layer, so only the ripple draws, still clipped by the
    // mask.
    val content = color?.let {
        GradientDrawable().apply {
            setCornerRadii(cornerRadii)
            // The first matching state set wins: the negated state_enabled matches a disabled
            // view, and the empty set matches every other state.
            setColor(if (disabledColor == null) ColorStateList.valueOf(it) else ColorStateList(
                arrayOf(intArrayOf(-android.R.attr.state_enabled), intArrayOf()),
                intArrayOf(disabledColor, it)))
        }
    }
    // The mask reuses cornerRadii, so the ripple is cut to the same rounded outline as the fill.
    return RippleDrawable(ColorStateList.valueOf(rippleColor), content, roundedShape(Color.WHITE, cornerRadii))
}

/**
 * The receiver is the fill color: XinTeTheme.xinteGrey1.rippleDrawableRounded(ripple, radius).
 */
fun Int.rippleDrawableRounded(rippleColor: Int, radius: Int): Drawable = rippleDrawableRounded(this, rippleColor, radius)

/**
 * A ripple of [rippleColor] over a plain rectangle of [color]; a fully transparent color still
 * bounds the ripple to the view.
 */
fun rippleDrawableRect(color: Int, rippleColor: Int): Drawable =
    RippleDrawable(ColorStateList.valueOf(rippleColor), ColorDrawable(color), ColorDrawable(Color.WHITE))

private fun radii(radius: Int) = FloatArray(8) { radius.toFloat() }

private fun roundedShape(color: Int, cornerRadii: FloatArray): Drawable = GradientDrawable().apply {
    setCornerRadii(cornerRadii)
    setColor(color)
}
