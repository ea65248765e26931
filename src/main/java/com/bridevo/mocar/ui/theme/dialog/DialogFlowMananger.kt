/*
 * Shows IDialogs one at a time. New dialogs wait in a FIFO queue, and the listener attached to the
 * current dialog clears it on dismiss and calls showDialog(null) to show the next. For example,
 * with A showing and B then C offered, the queue holds B, C, and dismissing A shows B.
 */
package com.bridevo.mocar.ui.theme.dialog

import android.content.Context
import android.os.Handler
import android.os.Looper

import java.util.LinkedList
import java.util.Queue

class DialogFlowMananger(var context: Context) {

    private var currentDialog: IDialog? = null
    private var unDisplayQueue: Queue<IDialog> = LinkedList()
    private var handler = Handler(Looper.getMainLooper())

    fun showDialog(dialog: IDialog?) {
        dialog?.apply {
            // A dialog that is already queued or already current is not added a second time.
            if (!unDisplayQueue.contains(this) && this != currentDialog) {
                unDisplayQueue.offer(this)
            }
        }
        if (currentDialog == null) {
            currentDialog = unDisplayQueue.poll()
        }

        // If the current dialog already reports itself shown, nothing happens and new dialogs wait
        // in the queue.
        if (currentDialog != null && currentDialog?.isShow() == false) {
            currentDialog?.setIDialogDismisslistner(object : OnDialogDismissListener {
                override fun onDismiss(alert: IDialog) {
                    currentDialog = null
                    alert.setIDialogDismisslistner(null)
                    if (unDisplayQueue.isEmpty()) {
                    } else {
                        showDialog(null)
                    }

                }
            })
            currentDialog?.showDialog(context)
        }

    }

}
