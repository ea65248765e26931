/*
 * Routes portal calls from web pages to native handlers and carries each reply back under the
 * page's callback name. A Builder gathers handlers by portal name, either from the fixed table in
 * handle or directly through register, and build copies them into a new Wormhole. dispatch decodes
 * the url with Transformer and looks up the handler by name. It then passes the handler the data
 * string and a PortalCallback, which wraps every reply with PortalOutput.assemble and hands it to
 * the WormHoleCallback.
 */
package com.bridevo.mocar.bridge

import android.app.Activity
import android.net.Uri
import com.bridevo.mocar.bridge.callback.PortalCallback
import com.bridevo.mocar.bridge.callback.WebPayListener
import com.bridevo.mocar.bridge.callback.WormHoleCallback
import com.bridevo.mocar.bridge.input.PortalInput
import com.bridevo.mocar.bridge.input.PortalOutput
import com.bridevo.mocar.bridge.porthandler.*
import com.bridevo.mocar.pay.util.PayManager
import com.bridevo.mocar.web.WebCallback
import com.bridevo.utils.GsonHelper

/**
 * JS bridge: a page calls `xinte://bridge/<portal>?callback=<name>&data=<json>`, the portal's handler
 * gets the data, and each reply reaches [WormHoleCallback.call] as (callback name, [PortalOutput]).
 */
class Wormhole private constructor(private val callback: WormHoleCallback?) {

    /**
     * Keyed by portal name; registering a name again replaces its handler.
     */
    private val handlers = HashMap<String, PortalHandler>()

    val transformer = Transformer()

    fun register(name: String, handler: PortalHandler) {
        handlers[name] = handler
    }

    fun handler(name: String): PortalHandler? = handlers[name]

    /**
     * Returns false when the url is no portal call or no handler is registered under its name; the
     * latter is answered with ERROR_UNDEFINED.
     */
    fun dispatch(url: String): Boolean {
        val input = transformer.decode(url) ?: return false
        val callbackName = input.callback
        // Closes over callbackName, so every reply the handler sends, however many there are, goes
        // to the same page function.
        val portalCallback = object : PortalCallback {
            override fun callback(code: Int, msg: String?, data: String?) {
                // A call without a callback name expects no reply.
                if (callbackName != null) {
                    // callback is the one given to Builder.withCallback and may be null; replies
                    // are then dropped as well.
                    callback?.call(callbackName, PortalOutput.assemble(code, msg, data))
                }
            }
        }
        val handler = handlers[input.name]
        if (handler == null) {
            // The error still reaches the page when a callback name was given, although dispatch
            // returns false.
            portalCallback.callback(PortalOutput.Code.ERROR_UNDEFINED, "undefined portal ${input.name}", null)
            return false
        }
        handler.handle(input.data, portalCallback)
        // true only means a handler took the call; whether and when a reply follows is up to that
        // handler.
        return true
    }

    class Transformer {

        fun decode(url: String): PortalInput? {
            val uri = Uri.parse(url)
            val name = uri.path?.trim('/')
            if (name.isNullOrEmpty()) return null
            // getQueryParameter decodes the value and returns null when the parameter is absent,
            // so callback and data may each be null.
            return PortalInput.assemble(name, uri.getQueryParameter("callback"), uri.getQueryParameter("data"))
        }

        fun encode(output: PortalOutput): String = GsonHelper.serialize(output)
    }

    class Builder {
        private var callback: WormHoleCallback? = null
        private val handlers = LinkedHashMap<String, PortalHandler>()

        fun withCallback(callback: WormHoleCallback): Builder {
            this.callback = callback
            return this
        }

        /**
         * Registers the handler of [portal] from bridge/porthandler; unknown names are skipped. "pay"
         * is the in-web pay when [webCallback] also listens for pay results, else the cashier desk's.
         */
        fun handle(activity: Activity, portal: String, webCallback: WebCallback): Builder {
            val handler: PortalHandler? = when (portal) {
                "env.user" -> UserEnvPortalHandler(activity, webCallback)
                "env.location" -> LocationEnvPortalHandler(activity)
                "env.platform" -> PlatformEnvPortalHandler(activity)
                "env.all" -> AllEnvPortalHandler(activity)
                "close" -> ClosePortalHandler(activity, webCallback)
                "finish" -> FinishPortalHandler(activity, webCallback)
                "open" -> OpenPortalHandler(activity)
                "login" -> LoginPortHandler(activity, webCallback)
                "logout" -> LogoutPortHandler()
                "clipboard" -> ClipBoardPortalHandler(activity)
                "response" -> ResponsePortHandler(activity, webCallback)
                "photo" -> PhotoPortHandler(webCallback)
                "listen.navi" -> ListenNaviPortalHandler(webCallback)
                "menu.add" -> MenuAddPortHandler(webCallback)
                "menu.remove" -> MenuRemovePortHandler(webCallback)
                "pay" -> if (webCallback is WebPayListener && webCallback is PayManager.IWXPayResultListener)
                    // The same object serves as WebCallback, WebPayListener and
                    // IWXPayResultListener; the two is checks smart-cast it for the last two.
                    PayPortalHandler(activity, webCallback, webCallback, webCallback)
                else
                    PayDeskHandler(webCallback)
                else -> null
            }
            // An unknown name registers nothing and leaves any handler already under that name in
            // place.
            handler?.let { handlers[portal] = it }
            return this
        }

        fun register(name: String, handler: PortalHandler): Builder {
            handlers[name] = handler
            return this
        }

        fun build(): Wormhole {
            val wormhole = Wormhole(callback)
            // Each build makes a new Wormhole that shares the same handler instances with any
            // Wormhole built earlier.
            handlers.forEach { (name, handler) -> wormhole.register(name, handler) }
            return wormhole
        }
    }
}
