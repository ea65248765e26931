/*
 * Common contract that lets the flow manager show, track and sequence both AlertDialogs and
 * DialogFragments.
 */
package com.bridevo.mocar.ui.theme.dialog

import android.content.Context

interface IDialog {

    fun setIDialogDismisslistner(listener: OnDialogDismissListener?)

    fun setIDialogPreShowListener(listener: OnDialogPreShowListener?)

    fun showDialog(context: Context)

    fun canCancel(): Boolean

    fun isShow(): Boolean
}
