/*
 * Stores the caller's callback and logs the user out through api.login; handle never invokes the
 * callback itself.
 */
package com.bridevo.mocar.bridge.porthandler

import com.bridevo.mocar.api.api
import com.bridevo.mocar.bridge.callback.PortalCallback

/**
 * logout porthandler
 *
 */
class LogoutPortHandler :PortalHandler {

    override var callback:PortalCallback? = null

    override fun handle(data: String?,callback:PortalCallback?) {
        this.callback = callback
        api.login.logout()
    }
}
