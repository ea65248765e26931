/*
 * Bundles a WeChat request as a serializable value: its kind, the app ID to send with, and the
 * message.
 */
package com.bridevo.mocar.linkdispatch

import com.zallerex.mobikeapp.util.SafeUtil
import java.io.Serializable

data class WxCommunicationData(
    var type:Int = 1,
    var appId:String = SafeUtil.getWXID(),
    var wxMessage: WxMessageData
):Serializable{}
