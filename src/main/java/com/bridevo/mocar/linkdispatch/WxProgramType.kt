package com.bridevo.mocar.linkdispatch

/**
 * How the WeChat call is made: open a mini program or send a message.
 */
object WxProgramType {
    // 调用方式: 小程序
    const val MINI = 1

    // 调用方式: 发送消息到微信
    const val SendMessageToWX = 2
}
