/*
 * Kotlin extension helpers for Android views: view ID generation, padding, margin, weight and
 * layout-param size accessors, child-tree walks, off-screen measuring, visibility toggles and a
 * one-shot pre-draw callback. Most are stateless wrappers over the view's own properties. The only
 * shared state is the atomic counter behind generateViewId16. Margin and weight accessors cast
 * layoutParams with `as`, so they throw ClassCastException unless the params are
 * MarginLayoutParams or LinearLayout.LayoutParams.
 */
package com.bridevo.mocar.lib.core.android.view

import android.graphics.Point
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.LinearLayout
import android.widget.TextView
import java.util.concurrent.atomic.AtomicInteger

/**
 * Shared by every generateViewId16 call; starting at 1 makes the first ID handed out 1.
 */
private val sNextGeneratedId = AtomicInteger(1)
val MatchParent = ViewGroup.LayoutParams.MATCH_PARENT
val WrapContent = ViewGroup.LayoutParams.WRAP_CONTENT

/**
 * Lock-free allocation: the read value is returned only if compareAndSet stores its successor, and
 * a lost race loops again, so one counter state is never handed out twice. IDs run 1..0x00FFFFFF;
 * at 0x00FFFFFF that value is returned and 1 is stored.
 */
fun generateViewId16(): Int {
    while (true) {
        val result = sNextGeneratedId.get()
        // Keep generated IDs within the lower 24 bits.
        var newValue = result + 1
        if (newValue > 0x00FFFFFF) newValue = 1 // Roll over to 1, not 0.
        if (sNextGeneratedId.compareAndSet(result, newValue)) {
            return result
        }
    }
}

fun generateNewIdCompat(): Int {
    // SDK_INT is fixed on a device, so a process only ever draws IDs from one of the two
    // sequences.
    return if (Build.VERSION.SDK_INT >= 17) View.generateViewId() else generateViewId16();
}

fun View.setPaddings(padding: Int) {
    setPadding(padding, padding, padding, padding)
}

/**
 * Each setter passes the other three sides from their current values, so only the named side
 * changes.
 */
var View.leftPadding: Int
    get() = paddingLeft
    set(value) = setPadding(value, paddingTop, paddingRight, paddingBottom)
var View.topPadding: Int
    get() = paddingTop
    set(value) = setPadding(paddingLeft, value, paddingRight, paddingBottom)
var View.rightPadding: Int
    get() = paddingRight
    set(value) = setPadding(paddingLeft, paddingTop, value, paddingBottom)
var View.bottomPadding: Int
    get() = paddingBottom
    set(value) = setPadding(paddingLeft, paddingTop, paddingRight, value)

/**
 * Writes the params field in place without requestLayout, so the new margin shows at the next
 * layout pass.
 */
var View.marginTop: Int
    get() = (layoutParams as ViewGroup.MarginLayoutParams).topMargin
    set(value) {
        (layoutParams as ViewGroup.MarginLayoutParams).topMargin = value
    }

var View.marginBottom: Int
    get() = (layoutParams as ViewGroup.MarginLayoutParams).bottomMargin
    set(value) {
        (layoutParams as ViewGroup.MarginLayoutParams).bottomMargin = value
    }

var View.weight: Float
    get() = (layoutParams as LinearLayout.LayoutParams).weight
    set(value) {
        (layoutParams as LinearLayout.LayoutParams).weight = value
    }

/**
 * Uses layout bounds in parent coordinates with truncating division, e.g. top 10 and bottom 15
 * give 12.
 */
val View.centerY: Int get() = (top + bottom) / 2
val View.centerX: Int get() = (left + right) / 2
val View.indexInParent: Int get() = (this.parent as ViewGroup).indexOfChild(this)
val View.paramsRadius: Int
    get() =
        layoutParams.run {
            // Requires square params, e.g. 100 by 100 gives a radius of 50.
            if (width != height) throw Exception("The width and height should be the same!")
            width / 2
        }
var View.paramsHeight: Int
    get() = layoutParams.height
    set(value) {
        // Skips requestLayout when the height is unchanged, avoiding a needless layout pass.
        if (layoutParams.height != value) {
            layoutParams.height = value
            requestLayout()
        }
    }
var View.bothEnabledAndClickable: Boolean
    get() = isEnabled && isClickable
    set(value) {
        isEnabled = value
        isClickable = value
    }
val View.paramsWidth: Int
    get() = layoutParams.width


//region ViewGroup
val ViewGroup.children: Iterator<View>
    get() {
        // Reads childCount and getChildAt live, so adding or removing children mid-iteration
        // shifts what later next calls return.
        return object : Iterator<View> {
            var c = 0

            override fun hasNext(): Boolean {
                return c < childCount
            }

            override fun next(): View {
                val r = getChildAt(c)
                c++
                return r
            }
        }
    }

/**
 * Does nothing when there is no ViewGroup parent or the view is not among its children.
 */
fun View.remove() {
    (parent as? ViewGroup)?.run {
        indexOfChild(this@remove).takeIf { it >= 0 }?.let {
            removeViewAt(it)
        }
    }
}
//endregion

val View.paramsHalfHeight: Int
    get() = layoutParams.height / 2

val Int.measureMode: Int
    get() = View.MeasureSpec.getMode(this)
val Int.measureSize: Int
    get() = View.MeasureSpec.getSize(this)

fun measureSpecAtMost(i: Int): Int = View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.AT_MOST)
fun measureSpecExactly(i: Int): Int = View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.EXACTLY)

/**
 * Lays out at the origin with the measured size, so bounds are valid even when detached, e.g.
 * (200, 50) gives (0, 0, 200, 50) for a view that honours EXACTLY.
 */
fun View.forceMeasure(width: Int, height: Int) {
    measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
    layout(0, 0, measuredWidth, measuredHeight)
}

/**
 * AT_MOST specs let the view take its wrap-content size, capped at the screen size.
 */
fun View.forceMeasureWrapContent() {
    measure(View.MeasureSpec.makeMeasureSpec(screenWidth, View.MeasureSpec.AT_MOST),
            View.MeasureSpec.makeMeasureSpec(screenHeight, View.MeasureSpec.AT_MOST))
    layout(0, 0, measuredWidth, measuredHeight)
}
/**
 * Depth-first pre-order: the view itself, then each child subtree in index order.
 */
fun View.forEachChild(action: (View) -> Unit) {
    action(this)
    if (this is ViewGroup) {
        for (i in 0 until childCount) this.getChildAt(i).forEachChild(action)
    }
}

/**
 * Same order as forEachChild; returns the first match, the view itself included, or null.
 */
fun View.findChild(predicate: (View) -> Boolean): View? {
    if (predicate(this))
        return this
    if (this is ViewGroup) {
        for (i in 0 until childCount) {
            this.getChildAt(i).findChild(predicate)?.let { return it }
        }
    }
    return null
}

/**
 * Both points are window coordinates, so any two views in one window work, e.g. (120, 300) minus
 * (20, 100) gives (100, 200).
 */
fun View.relativePositionTo(parent: View): Point {
    val pthis = intArrayOf(0, 0)
    getLocationInWindow(pthis)
    val pother = intArrayOf(0, 0)
    parent.getLocationInWindow(pother)
    return Point(pthis[0] - pother[0], pthis[1] - pother[1])
}

/**
 * Sets visibility only when it differs, avoiding redundant setVisibility calls.
 */
fun View.visibleOrGone(visible: Boolean) {
    (if (visible) View.VISIBLE else View.GONE).run {
        if (visibility != this) visibility = this
    }
}

fun View.visibleOrInvisible(visible: Boolean) {
    (if (visible) View.VISIBLE else View.INVISIBLE).run {
        if (visibility != this) visibility = this
    }
}

/**
 * func runs on the first pre-draw only, and its result decides whether that frame draws. The flag
 * keeps later calls returning true if removal was skipped because the observer was no longer
 * alive.
 */
fun View.onPreDrawOnce(func: () -> Boolean) = viewTreeObserver.run {
    var called: Boolean = false
    addOnPreDrawListener(object: ViewTreeObserver.OnPreDrawListener {
        override fun onPreDraw(): Boolean {
            if (!called) {
                called = true
                if (isAlive) removeOnPreDrawListener(this)
                return func()
            }
            return true
        }
    })
}


fun TextView.copyTextAttributeFrom(other: TextView) {
    // Copies size in pixels, so no unit conversion applies; only size and current color are
    // copied.
    setTextSize(TypedValue.COMPLEX_UNIT_PX, other.textSize)
    setTextColor(other.currentTextColor)
}

fun View.enlargeTouchArea(distance: Int = (displayDensity * 48 + 0.5f).toInt()) {
    // Currently has no effect.
}



/**
 * The `!!` throws NullPointerException when the background is null or not a ColorDrawable.
 */
val View.backgroundColor: Int get() = (background as? ColorDrawable)?.color!!
