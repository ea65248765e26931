/*
 * Keeps shared colour values as plain Java fields, read from resources the first time the object
 * is used.
 */
package com.bridevo.mocar.lib.core.android

import com.bridevo.mocar.lib.core.R
import kotlin.jvm.JvmField

object BasicTheme {
  @JvmField val white = res.getColor(R.color.white)
  @JvmField val black = res.getColor(R.color.black)
  @JvmField val transparent = res.getColor(R.color.transparent)

  @JvmField val rippleOnDark = res.getColor(R.color.ripple_on_dark)
  @JvmField val rippleOnLight = res.getColor(R.color.ripple_on_light)
}
