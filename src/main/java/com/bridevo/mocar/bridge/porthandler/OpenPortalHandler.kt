/*
 * Reads a link and title from the request JSON and passes them to the activity's dispatchLink. It
 * replies OK when that call returns true and a runtime error otherwise. The activity is held
 * through a WeakReference, so the handler does not keep it from being collected. If the activity
 * is gone or the body does not deserialize, handle returns without any reply.
 */
package com.bridevo.mocar.bridge.porthandler

import android.app.Activity
import com.bridevo.mocar.bridge.callback.PortalCallback
import com.bridevo.mocar.bridge.input.PortalOutput
import com.bridevo.mocar.linkdispatch.dispatchLink
import com.bridevo.utils.GsonHelper
import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.lang.ref.WeakReference

open class OpenPortalHandler(activity: Activity) : PortalHandler {
    private val activity: WeakReference<Activity> = WeakReference(activity)

    override var callback: PortalCallback? = null

    class OpenHandlerInput : Serializable {
        @SerializedName("link")
        var link: String? = null

        @SerializedName("title")
        var title: String? = null
    }

    override fun handle(data: String?, portalCallback: PortalCallback?) {
        this.callback = portalCallback
        val handlerInput = GsonHelper.deserialize<OpenHandlerInput>(data, OpenHandlerInput::class.java)
                ?: return

        if (this.activity.get() == null) {
            return
        }

        val act = this.activity.get()

        // A missing link or title is passed on as an empty string rather than null.
        if (act != null && act.dispatchLink(handlerInput.link ?: "", handlerInput.title
                        ?: "")) {
            portalCallback?.callback(PortalOutput.Code.OK, "success", null)
        } else {
            portalCallback?.callback(PortalOutput.Code.ERROR_RUNTIME, "fail", null)
        }
    }

}
