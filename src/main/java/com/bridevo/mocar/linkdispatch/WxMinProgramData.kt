package com.bridevo.mocar.linkdispatch

import java.io.Serializable

/**
 * Path, type and original id of the mini program to open.
 */
data class WxMinProgramData(
    // 小程序路径, 例子: "pages/jump/notify"
    var path: String,
    // 小程序类型:  0-发布版    1-测试版     2-体验版
    var type: Int = 0,
    // 小程序原始 id
    var originName: String
) : Serializable
