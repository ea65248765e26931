/*
 * Base fragment whose host activity is cast to XinteActivity and also serves as its modal UI
 * provider.
 */
package com.bridevo.mocar.app

import com.bridevo.mocar.lib.core.android.app.AndroidFragment
import com.bridevo.mocar.ui.theme.app.XinteModalUiProvider

abstract class XinteFragment :
    AndroidFragment(),
    XinteActionAndUiComponentProvider {

  /**
   * Throws ClassCastException if the host is not a XinteActivity.
   */
  override val activity: XinteActivity
    get() = super.activity as XinteActivity

  override val modalUiProvider: XinteModalUiProvider
    get() = activity as XinteModalUiProvider

  override var isFragmentShow = false

  /**
   * Returns false by default, meaning the fragment did not consume the back press.
   */
  open fun onBackPressed() = false
}
