/*
 * Opens the activity's debug menu on a long press and returns showDebugMenu's result as whether
 * the press was consumed.
 */
package com.bridevo.mocar

import android.view.View

internal class DebugMenuLongClickListener(private val logic: HomeNavigationButtonLogic) : View.OnLongClickListener {

    override fun onLongClick(it: View): Boolean {
        return logic.activity.showDebugMenu()
    }
}
