/*
 * Parses the JSON data into ListenNaviHandlerInput and registers the caller with the WebCallback
 * for the "listen.navi" action, passing along the input's override flag.
 */
package com.bridevo.mocar.bridge.porthandler

import com.bridevo.mocar.bridge.callback.PortalCallback
import com.bridevo.mocar.bridge.input.ListenNaviHandlerInput
import com.bridevo.mocar.bridge.input.PortalOutput
import com.bridevo.mocar.web.WebCallback
import com.google.gson.Gson

/**
 * 回调navi实现类
 *
 */
class ListenNaviPortalHandler(private val webCallback: WebCallback) : PortalHandler {


    override var callback: PortalCallback? = null

    override fun handle(data: String?, callback: PortalCallback?) {
        try {
            val listenNaviHandlerInput = Gson().fromJson(data, ListenNaviHandlerInput::class.java)
            this.callback = callback
            webCallback.callBack("listen.navi",callback,listenNaviHandlerInput.override)
        } catch (e: Exception) {
            callback?.callback(PortalOutput.Code.ERROR_ILLEGAL_FORMAT, "decode error", null)
        }
    }

}
