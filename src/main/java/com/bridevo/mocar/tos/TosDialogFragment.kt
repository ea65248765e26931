/*
 * Web dialog for the terms of service that reports the user's choice from bridge callbacks to
 * api.tos. On acceptance it also notifies the hosting context when that context implements
 * TosCallback.
 */
package com.bridevo.mocar.tos

import android.content.Context
import android.os.Bundle
import com.bridevo.mocar.api.api
import com.bridevo.mocar.bridge.callback.PortalCallback
import com.bridevo.mocar.web.WebDialogFragment

class TosDialogFragment : WebDialogFragment() {
    private var callback: TosCallback? = null

    companion object {
        /**
         * The URL travels in the fragment arguments under the key url, so it is kept when the
         * system recreates the fragment.
         */
        fun newInstance(url: String): TosDialogFragment {
            val args = Bundle()
            args.putString("url", url)
            val fragment = TosDialogFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun canFinish() = true

    override fun onStart() {
        super.onStart()
    }


    override fun onStop() {
        super.onStop()
    }

    /**
     * finish marks the terms as read but declined, and close accepts them and notifies the
     * callback. Every code, including unknown ones, still reaches the superclass afterwards.
     */
    override fun handleBridgeCallBack(code: String, portalCallback: PortalCallback?, obj: Any?) {
        when (code) {
            "finish" -> api.tos.readButDisagree()
            "close" -> {
                api.tos.acceptWithApi()
                callback?.onTosSuccess()
            }
        }
        super.handleBridgeCallBack(code, portalCallback, obj)
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // The callback is set only when the host implements TosCallback; otherwise onTosSuccess is
        // never delivered.
        if (context is TosCallback) {
            callback = context
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Cleared so the fragment keeps no reference to a detached context.
        callback = null
    }

    interface TosCallback {
        fun onTosSuccess()
    }

}
