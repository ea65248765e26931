package com.bridevo.mocar.lib.core.android.view

import android.os.Bundle
import android.os.Parcelable
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentTransaction
import android.support.v4.view.PagerAdapter
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import com.bridevo.mocar.lib.core.R

/**
 * Pager adapter that hosts each page in an empty `FrameLayout` and only adds
 * the page's fragment once the page becomes the primary item.
 */
abstract class LazyFragmentPagerAdapter(private val fragmentManager: FragmentManager) : PagerAdapter() {
    private var curTransaction: FragmentTransaction? = null
    private var currentPrimaryItem: Fragment? = null
    /**
     * Mixed into every tag so two adapters sharing one FragmentManager do not find each other's
     * fragments. It is saved with the pager's state, so a recreated adapter finds the restored ones.
     */
    private var instanceId = this.hashCode()

    abstract fun getItem(position: Int): Fragment

    open fun getItemId(position: Int): Long {
        return position.toLong()
    }

    fun getTag(position: Int): String =
        "lazyfragment$instanceId${getItemId(position)}"

    /**
     * returns a placeholder `FrameLayout` for the page
     */
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val tag = getTag(position)
        val view = FrameLayout(container.context)
        // Each placeholder needs its own id, because lazyAddNow adds the fragment into
        // container.id.
        view.id = generateNewIdCompat()
        view.tag = tag
        view.setTag(R.id.position_tag, position)

        container.addView(view)

        return view
    }

    fun lazyAddNow(container: ViewGroup, position: Int): Fragment {
        if (curTransaction == null) {
            curTransaction = fragmentManager.beginTransaction()
        }

        var fragment = fragmentManager.findFragmentByTag(getTag(position))
        // A restored fragment's placeholder is gone, so it is replaced by one added to this page.
        if (fragment != null && fragment.view?.parent !== container) {
            curTransaction!!.remove(fragment)
            fragment = null
        }

        if (fragment == null) {
            fragment = getItem(position)

            // Queued only; nothing is attached until finishUpdate commits.
            curTransaction!!.add(container.id, fragment, getTag(position))
        }

        // A page added while it is not primary starts hidden, so its menu and visible hint stay
        // off.
        if (fragment != currentPrimaryItem) {
            fragment.setMenuVisibility(false)
            fragment.userVisibleHint = false
        }

        return fragment
    }

    final override fun getItemPosition(obj: Any): Int {
        val view = obj as FrameLayout

        // This returns the stored position and never POSITION_NONE, so after notifyDataSetChanged
        // pages stay where they are.
        return view.getTag(R.id.position_tag) as Int
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        val view = obj as FrameLayout

        // A child exists only once the fragment was committed into this placeholder; empty
        // placeholders have nothing to remove.
        if (view.childCount == 1) {
            if (curTransaction == null) {
                curTransaction = fragmentManager.beginTransaction()
            }

            val fragment = fragmentManager.findFragmentByTag(view.tag as String)
            curTransaction!!.remove(fragment!!)
        }

        container.removeView(view)
    }

    override fun setPrimaryItem(container: ViewGroup, position: Int, obj: Any) {
        val view = obj as FrameLayout

        // An empty placeholder means the fragment was never added, so it is created now.
        val fragment = if (view.childCount == 0)
            null
        else
            fragmentManager.findFragmentByTag(view.tag as String)

        val custom = if (fragment == null)
            lazyAddNow(view, position)
        else
            fragment


        if (custom !== currentPrimaryItem) {
            if (null != currentPrimaryItem) {
                currentPrimaryItem!!.setMenuVisibility(false)
                currentPrimaryItem!!.userVisibleHint = false
            }

            custom.setMenuVisibility(true)
            custom.userVisibleHint = true

            currentPrimaryItem = custom
        }
    }

    override fun finishUpdate(container: ViewGroup) {
        if (curTransaction != null) {
            // State loss is allowed so paging after onSaveInstanceState does not throw; the commit
            // is synchronous so later findFragmentByTag calls see it.
            curTransaction!!.commitNowAllowingStateLoss()
            curTransaction = null
        }
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view == obj
    }

    /**
     * Only the instance id is saved, because fragments are found again through their tags.
     */
    override fun saveState(): Parcelable? {
        return Bundle().apply { putInt("instanceId", instanceId) }
    }

    override fun restoreState(state: Parcelable?, loader: ClassLoader?) {
        (state as? Bundle)?.let { instanceId = it.getInt("instanceId", instanceId) }
    }
}
