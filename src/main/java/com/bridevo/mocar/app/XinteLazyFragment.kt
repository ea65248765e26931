/*
 * Turns resume, pause, hidden changes and the user-visible hint into one shown or hidden state,
 * and calls the subclass only when that state flips. Every callback recomputes visibility in
 * dispatchVisibility and compares it with the isFragmentShow flag.
 */
package com.bridevo.mocar.app

import android.view.View

/**
 * Tells the subclass when it becomes visible to the user (resumed, not hidden, user-visible hint
 * set) and when it stops being so; firstShow is true only on the first show.
 */
abstract class XinteLazyFragment : XinteFragment() {

    private var resumed = false

    private var shownBefore = false

    abstract fun onFragmentShow(firstShow: Boolean)

    abstract fun onFragmentHide()

    /**
     * The support Fragment of this build has no requireView.
     */
    fun requireView(): View = view
            ?: throw IllegalStateException("Fragment $this did not return a View from onCreateView() or this was called before onCreateView().")

    override fun onResume() {
        super.onResume()
        resumed = true
        dispatchVisibility()
    }

    override fun onPause() {
        // resumed is cleared before dispatching, so onFragmentHide runs ahead of super.onPause.
        resumed = false
        dispatchVisibility()
        super.onPause()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        dispatchVisibility()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        dispatchVisibility()
    }

    private fun dispatchVisibility() {
        // view != null keeps a show from firing before onCreateView has produced a view, for
        // example when setUserVisibleHint arrives first.
        val visible = resumed && !isHidden && userVisibleHint && view != null
        if (visible == isFragmentShow) return
        isFragmentShow = visible
        if (visible) {
            onFragmentShow(!shownBefore)
            shownBefore = true
        } else {
            onFragmentHide()
        }
    }
}
