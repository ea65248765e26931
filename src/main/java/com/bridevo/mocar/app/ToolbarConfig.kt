package com.bridevo.mocar.app

import android.support.annotation.DrawableRes
import com.bridevo.mocar.R

//is show title,is show home spinner,resources
data class ToolbarConfig(val isShowTitle: Boolean = true, val isShowHomeSp: Boolean = true, @DrawableRes val resources: Int = R.drawable.common_ab_back_black)
