/*
 * Routes response messages from the page onto the default EventBus. The integer "type" in the JSON
 * body picks the model class that its "data" object is deserialized into, and a non-null result is
 * posted for subscribers. The callback is stored but never invoked here, so the page gets no
 * reply.
 */
package com.bridevo.mocar.bridge.porthandler

import android.app.Activity
import com.bridevo.mocar.bridge.CancelResponse
import com.bridevo.mocar.bridge.callback.PortalCallback
import com.bridevo.mocar.mocar.model.MocarCouponSelectData
import com.bridevo.mocar.mocar.model.MocarEvaluateData
import com.bridevo.mocar.web.WebCallback
import com.bridevo.utils.GsonHelper
import java.lang.ref.WeakReference
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

class ResponsePortHandler(activity: Activity, webCallback: WebCallback) : PortalHandler {
    override var callback: PortalCallback? = null
        /**
         * Only this class sets the callback; other code can read it through the interface.
         */
        private set
    private val activity: WeakReference<Activity> = WeakReference(activity)
    private val webCallback: WebCallback = webCallback

    override fun handle(data: String?, portalCallback: PortalCallback?) {
        this.callback = portalCallback
        try {
            val jsonObjectdata = JSONObject(data)
            if (jsonObjectdata.has("type")) {
                val type = jsonObjectdata.getInt("type")
                // getJSONObject throws when "data" is missing or is not an object, and the catch
                // below then ends the call.
                val jsonData = jsonObjectdata.getJSONObject("data").toString()

                // Types other than 1, 4 and 7 are ignored. For example, {"type":4,"data":{...}}
                // posts a MocarCouponSelectData.
                when (type) {
                    1 -> {
                        val shareResponse = GsonHelper.deserialize<CancelResponse>(jsonData, CancelResponse::class.java)
                        if (shareResponse != null) {
                            EventBus.getDefault().post(shareResponse)
                        }
                    }
                    4 -> {
                        val response = GsonHelper.deserialize<MocarCouponSelectData>(jsonData, MocarCouponSelectData::class.java)
                        if (response != null) {
                            EventBus.getDefault().post(response)
                        }
                    }
                    7 -> {
                        val model = GsonHelper.deserialize<MocarEvaluateData>(jsonData, MocarEvaluateData::class.java)
                        if (model != null) {
                            EventBus.getDefault().post(model)
                        }
                    }
                }
            }
        } catch (ex: Exception) {
            // malformed responses are ignored
        }
    }
}
