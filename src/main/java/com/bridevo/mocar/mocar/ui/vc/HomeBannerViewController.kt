/*
 * Holds a banner view and its activity, using the view's context.
 */
package com.bridevo.mocar.mocar.ui.vc

import android.content.ContextWrapper
import android.view.View

import com.bridevo.mocar.app.XinteActivity

class HomeBannerViewController(val ui: View, var actvity: XinteActivity) : ContextWrapper(ui.context)
