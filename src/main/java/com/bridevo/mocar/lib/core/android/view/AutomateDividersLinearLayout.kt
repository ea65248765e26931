/*
 * LinearLayout that, before each layout, shows thin divider children only after a visible content
 * child and hides leading, repeated and trailing dividers. Content views listed in noDividerChilds
 * get no divider after them.
 */
package com.bridevo.mocar.lib.core.android.view

import android.content.Context
import android.util.AttributeSet
import android.view.View

/**
 * 一个智能分割线
 */
class AutomateDividersLinearLayout : BaseLinearLayout {
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)
    constructor(context: Context, attrs: AttributeSet) : this(context, attrs, 0)
    constructor(context: Context) : this(context, null, 0)

    private fun isDivider(view: View): Boolean {
        // Divider means a layout-param height from 0 to 2dp rounded, e.g. 0..6 px at density 3;
        // negative MATCH_PARENT or WRAP_CONTENT heights never qualify.
        return view.layoutParams.height in 0..(2 * displayDensity + 0.5f).toInt()
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // Visibility is settled before super.onLayout, so this same pass positions children with
        // it.
        recalculateDividerVisibility()
        super.onLayout(changed, l, t, r, b)
    }

    /**
     * 设置为不显示分割线的子 View
     */
    var noDividerChilds: List<View> = listOf()

    /**
     * Example: visible A, D1, D2, visible B, D3 shows D1, hides D2 because the flag was cleared,
     * and shows D3 until the final check hides it. Non-visible content leaves the state unchanged.
     */
    private fun recalculateDividerVisibility() {
        var previousNeedsDivider = false
        var lastDivider: View? = null
        children.forEach { v ->
            if (isDivider(v)) {
                // Only a divider being shown becomes the candidate trailing divider.
                previousNeedsDivider.let { if (it) lastDivider = v }
                v.visibleOrGone(previousNeedsDivider)
                previousNeedsDivider = false
            } else {
                if (v.visibility == View.VISIBLE) {
                    // Visible content after a shown divider means that divider sits between two
                    // items, so it stays.
                    lastDivider = null
                    previousNeedsDivider = !noDividerChilds.contains(v)
                }
            }
        }
        // Hides the last shown divider when no visible content follows it.
        if (lastDivider != null && lastDivider!!.visibility != View.GONE) lastDivider!!.visibility = View.GONE
    }
}
