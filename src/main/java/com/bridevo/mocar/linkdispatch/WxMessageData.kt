package com.bridevo.mocar.linkdispatch

import java.io.Serializable

/**
 * 调用微信所需要的数据类
 * @param path: 路径
 * @param title: 标题
 * @param thum: 缩略图
 * @param description: 描述
 * @param wxMsgType 消息类型:  0:默认, 1:分享音乐, 2: 文字, 3: 分享视频, 4: 分享网址
 * @param miniProgramType: 小程序类型:  0-发布版    1-测试版     2-体验版
 * @param miniOriginID 小程序原始 id
 * @param openId 分享配置文件的 id
 */
data class WxMessageData(
    var path: String,
    var title: String?,
    var thum: String?,
    var description: String?,
    // 消息类型:  0:默认, 1:分享音乐, 2: 文字, 3: 分享视频, 4: 分享网址
    var wxMsgType: Int = WxModelMsgType.None,
    // 小程序类型:  0-发布版    1-测试版     2-体验版
    var miniProgramType: Int = 0,
    // 小程序原始 id
    var miniOriginID: String,
    // 分享配置文件 id
    var openId: String?
) : Serializable
