/*
 * DialogFragment that implements IDialog. showDialog adds it through the activity's support
 * fragment manager, and detaching from the activity clears the shown flag and reports the
 * dismissal.
 */
package com.bridevo.mocar.ui.theme.dialog

import android.content.Context
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentActivity

open class BaseDialogFragment : DialogFragment(), IDialog {

    private var dismissListener: OnDialogDismissListener? = null
    /**
     * Set as soon as show() is called, because the fragment transaction commits later and isAdded
     * may still be false at that point.
     */
    private var isShow = false
    override fun showDialog(context: Context) {
        // With any other context nothing is shown and isShow stays false.
        if (context is FragmentActivity) {
            if (!isAdded) {
                show(context.supportFragmentManager, toString())
                isShow = true
            }
        }
    }

    override fun onDetach() {
        super.onDetach()
        isShow = false
        dismissListener?.onDismiss(this)
    }

    override fun canCancel(): Boolean {
        return isCancelable
    }

    override fun isShow(): Boolean = isShow

    override fun dismiss() {
        super.dismiss()
    }

    override fun setIDialogDismisslistner(listener: OnDialogDismissListener?) {
        dismissListener = listener
    }

    override fun setIDialogPreShowListener(listener: OnDialogPreShowListener?) {

    }

}
