package com.bridevo.mocar.mocar.widget

import android.support.v4.view.PagerAdapter
import android.view.View
import android.view.ViewGroup

/**
 * PagerAdapter whose pages are plain views: the view of a destroyed page is kept and handed back
 * to [getItem] as reusedView for the next page, so paging does not build a new view each time.
 */
abstract class RecyclePagerAdapter : PagerAdapter() {

    private val recycledViews = ArrayList<View>()

    /**
     * Returns the view of the page at position, filled in; reusedView is a view this adapter made
     * before and no page shows any more, or null.
     */
    abstract fun getItem(container: ViewGroup, reusedView: View?, position: Int): View

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val reusedView = if (recycledViews.isEmpty()) null else recycledViews.removeAt(recycledViews.size - 1)
        val view = getItem(container, reusedView, position)
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        val view = obj as View
        container.removeView(view)
        recycledViews.add(view)
    }
}
