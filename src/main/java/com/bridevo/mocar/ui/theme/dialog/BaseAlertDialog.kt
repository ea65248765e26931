/*
 * Support-library AlertDialog that implements IDialog so the dialog flow manager can queue it. It
 * keeps its own copy of the cancelable flag, calls a dismiss listener, and calls a pre-show
 * listener once show() has returned.
 */
package com.bridevo.mocar.ui.theme.dialog

import android.content.Context
import android.support.v7.app.AlertDialog

open class BaseAlertDialog(context: Context, themeResId: Int) : AlertDialog(context, themeResId), IDialog {

    private var dismissListener: OnDialogDismissListener? = null
    private var prepareShowListener: OnDialogPreShowListener? = null
    /**
     * Holds the last value passed to setCancelable and starts as true.
     */
    private var canCancel = true

    constructor(context: Context) : this(context, 0)

    override fun canCancel(): Boolean = canCancel

    override fun setCancelable(flag: Boolean) {
        super.setCancelable(flag)
        canCancel = flag
    }

    override fun dismiss() {
        // The listener runs before super.dismiss(), so a queued next dialog can be shown while
        // this one is still closing.
        dismissListener?.onDismiss(this)
        super.dismiss()
    }

    override fun setIDialogDismisslistner(listener: OnDialogDismissListener?) {
        dismissListener = listener

    }

    override fun setIDialogPreShowListener(listener: OnDialogPreShowListener?) {
        prepareShowListener = listener
    }

    override fun showDialog(context: Context) {
        show()
        prepareShowListener?.onPreShow(this)
    }

    override fun isShow(): Boolean = isShowing
}
