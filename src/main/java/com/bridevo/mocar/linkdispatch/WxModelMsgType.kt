package com.bridevo.mocar.linkdispatch

// 微信消息类型
object WxModelMsgType {
    // 微信消息默认类型
    const val None = 0

    // 微信消息: 分享音乐
    const val WXMusic = 1

    // 微信消息: 文字
    const val WXText = 2

    // 微信消息: 分享视频
    const val WXVideo = 3

    // 微信消息: 分享网址
    const val WXWebPage = 4
}
