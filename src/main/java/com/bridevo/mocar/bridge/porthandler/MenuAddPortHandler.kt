/*
 * Parses the menu-add request JSON into AddMenuHandlerInput and answers malformed or empty input
 * through the portal callback. Otherwise it hands the input and callback to the web layer under
 * "menu.add", and that layer sends the reply.
 */
package com.bridevo.mocar.bridge.porthandler

import android.text.TextUtils
import com.bridevo.mocar.bridge.callback.PortalCallback
import com.bridevo.mocar.bridge.input.AddMenuHandlerInput
import com.bridevo.mocar.bridge.input.PortalOutput
import com.bridevo.mocar.web.WebCallback
import com.google.gson.Gson

//菜单
class MenuAddPortHandler(private val webCallback: WebCallback) : PortalHandler {
    override var callback: PortalCallback? = null

    override fun handle(data: String?, portalCallback: PortalCallback?) {
        callback = portalCallback
        var menuHandler: AddMenuHandlerInput? = null
        try {
            menuHandler = Gson().fromJson<AddMenuHandlerInput>(data, AddMenuHandlerInput::class.java)
        } catch (e: Exception) {
            portalCallback?.callback(PortalOutput.Code.ERROR_ILLEGAL_FORMAT, "decode error", null)
            return
        }

        // A null or empty body makes Gson return null. The text check rejects only input whose
        // icon and title together render as empty text, such as two empty strings.
        if (menuHandler == null || TextUtils.isEmpty("${menuHandler.icon}${menuHandler.title}")) {
            portalCallback?.callback(PortalOutput.Code.ERROR_ILLEGAL_DATA, "Empty data", null)
            return
        }
        webCallback.callBack(WEB_BIND_ADD_MENU, portalCallback, menuHandler)
    }

    companion object {
        const val WEB_BIND_ADD_MENU = "menu.add"
    }
}
