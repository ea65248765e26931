/*
 * Needs a logged-in user and a camera mode of 1, 2 or 3. It then forwards the parsed CameraMode to
 * the web layer under "photo", which replies. In every other case it returns an error, and the
 * not-logged-in error is checked first.
 */
package com.bridevo.mocar.bridge.porthandler

import com.bridevo.mocar.api.api
import com.bridevo.mocar.bridge.CameraMode
import com.bridevo.mocar.bridge.callback.PortalCallback
import com.bridevo.mocar.bridge.input.PortalOutput
import com.bridevo.mocar.web.WebCallback
import com.bridevo.utils.GsonHelper

class PhotoPortHandler(private val webCallback: WebCallback) : PortalHandler {
    override var callback: PortalCallback? = null

    override fun handle(data: String?, portalCallback: PortalCallback?) {
        this.callback = portalCallback
        if (api.login.loggedIn()) {
            val mode = GsonHelper.deserialize<CameraMode>(data, CameraMode::class.java)
            val model = mode?.mode
            // Accepts exactly modes 1 to 3. A body that fails to deserialize leaves model null and
            // gets the illegal-data error, as mode 4 does.
            if (model != null && model == 1 || model != null && model == 2
                    || model != null && model == 3) {
                webCallback.callBack("photo", portalCallback, mode)
            } else {
                portalCallback?.callback(PortalOutput.Code.ERROR_ILLEGAL_DATA, "error", null)
            }
        } else {
            portalCallback?.callback(PortalOutput.Code.ERROR_UNLOGIN, "unlogin", null)
        }
    }
}
