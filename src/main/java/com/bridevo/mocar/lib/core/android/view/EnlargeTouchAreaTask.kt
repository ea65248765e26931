/*
 * Runnable that waits for the view's first pre-draw with non-empty hit bounds, grows them by
 * distance on every side, and sets a TouchDelegate on parent so touches in the larger area go to
 * the view. It replaces any delegate the parent already had.
 */
package com.bridevo.mocar.lib.core.android.view

import android.graphics.Rect
import android.view.TouchDelegate
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver

/**
 * 通过扩大 ParentView 的 TouchDelegate 事件区域来实现片电扩展的目的
 */
internal class EnlargeTouchAreaTask(
        private val view: View,
        private val distance: Int,
        private val parent: ViewGroup)
    : Runnable {
    override fun run() {
        view.viewTreeObserver.addOnPreDrawListener(
                object : ViewTreeObserver.OnPreDrawListener {
                    override fun onPreDraw(): Boolean {
                        val bounds = Rect()
                        // Hit rect is in the view's parent coordinates, e.g. (10, 10, 50, 50) with
                        // distance 20 becomes (-10, -10, 70, 70).
                        view.getHitRect(bounds)
                        if (!bounds.isEmpty()) {
                            bounds.top -= distance
                            bounds.left -= distance
                            bounds.right += distance
                            bounds.bottom += distance

                            val delegate = TouchDelegate(bounds, view)
                            parent.touchDelegate = delegate

                            // Removed only after installing; empty bounds keep the listener for a
                            // later frame. Returning true never cancels a draw.
                            view.viewTreeObserver.removeOnPreDrawListener(this)
                        }
                        return true
                    }
                })
    }
}
