/*
 * Matches Toolbar views, for use in view-tree searches.
 */
package com.bridevo.mocar.lib.core.android.app

import android.support.v7.widget.Toolbar
import android.view.View

val ToolbarViewPredicate = { v: View -> v is Toolbar }
