/*
 * Looks up a Toolbar in the activity's decor view tree and reads its navigation button through the
 * shared reflective field, so a long press there opens the debug menu; access failures are
 * ignored.
 */
package com.bridevo.mocar.lib.core.android.app

import android.support.v7.widget.Toolbar
import android.view.View

import com.bridevo.mocar.lib.core.android.view.findChild

class DebugMenuLongClickRunnable(private val activity: AndroidActivity) : Runnable {
  override fun run() {
    try {
      (activity.window.decorView.findChild(ToolbarViewPredicate) as Toolbar?)?.let {
        val toolbar = it

        (AndroidActivity.toolbarNavButtonViewField!!.get(toolbar) as View?)?.let { backButton ->
          backButton.setOnLongClickListener { activity.showDebugMenu() }
        }
      }
    } catch (e: IllegalAccessException) {
    } // ignore
  }
}
