/*
 * Holds app palette colors that are read from resources once, when the object is first accessed.
 * @JvmField exposes each one as a static field for Java callers.
 */
package com.bridevo.mocar.ui.theme.theme

import com.bridevo.mocar.lib.core.android.res
import com.bridevo.mocar.ui.theme.R

/**
 * app颜色值
 */
object XinTeTheme {
  /**
   * All fields are resolved together during object initialization, so res must be usable by then.
   * The values are not read again afterwards.
   */
  @JvmField val xinteBlack = res.getColor(R.color.xinte_black)
  @JvmField val xinteGrey1 = res.getColor(R.color.xinte_grey_1)
  @JvmField val xinteGrey2 = res.getColor(R.color.xinte_grey_2)
  @JvmField val xinteGrey3 = res.getColor(R.color.xinte_grey_3)
  @JvmField val xinteGrey4 = res.getColor(R.color.xinte_grey_4)
  @JvmField val xinteGrey5 = res.getColor(R.color.xinte_grey_5)
  @JvmField val xinteGrey6 = res.getColor(R.color.xinte_grey_6)
  @JvmField val xinteGrey7 = res.getColor(R.color.xinte_grey_7)
  @JvmField val xinteGrey8 = res.getColor(R.color.xinte_grey_8)
  @JvmField val xinteF4F5F7 = res.getColor(R.color.xinte_f4f5f7)
  @JvmField val xinte343D4A = res.getColor(R.color.xinte_343d4a)
  @JvmField val xinteFFEBEBEB = res.getColor(R.color.xinte_ffebebeb)
  @JvmField val xinteFF212121 = res.getColor(R.color.xinte_ff212121)
  @JvmField val xinteBlueDark = res.getColor(R.color.xinte_blue_dark)
  @JvmField val xinteRed = res.getColor(R.color.xinte_red)
}
