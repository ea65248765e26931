/*
 * Copies the text sent from the page to the system clipboard as a plain-text clip. It first trims
 * one double quote from each end, so a JSON string "abc" is stored as abc. Null data produces a
 * clip with null text, and the callback is stored but never invoked.
 */
package com.bridevo.mocar.bridge.porthandler

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import com.bridevo.mocar.bridge.callback.PortalCallback
import java.lang.ref.WeakReference

/**
 * 剪贴板porthandler
 *
 */
class ClipBoardPortalHandler(activity: Activity) :
    PortalHandler {


    override var callback: PortalCallback? = null

    private val activity = WeakReference(activity)

    override fun handle(data: String?, callback: PortalCallback?) {
        this.callback = callback
        if(activity.get() == null)return
        var input = data
        if (input != null) {
            if (input.startsWith("\"")) input = input.substring(1)
            if (input.endsWith("\"")) input = input.substring(0, input.length - 1)
        }
        val mClipboardManager = activity.get()?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        mClipboardManager.setPrimaryClip(ClipData.newPlainText("zallerex", input))
    }

}
