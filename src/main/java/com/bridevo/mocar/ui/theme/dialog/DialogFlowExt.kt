/*
 * Extension entry points for showing dialogs. IDialog instances go through the activity's
 * dialogManager when the context is a XinteThemeActivity, and are shown directly otherwise.
 */
package com.bridevo.mocar.ui.theme.dialog

import android.content.Context
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentActivity
import android.support.v7.app.AlertDialog

import com.bridevo.mocar.ui.theme.app.XinteThemeActivity

fun Context.alertIDialog(dialog: IDialog) {
    if (this is XinteThemeActivity) {
        dialogManager.showDialog(dialog)
    } else {
        dialog.showDialog(this)
    }
}

fun Context.alertDialog(dialog: AlertDialog) {
    if (dialog is IDialog) {
        alertIDialog(dialog)
    } else {
        // A plain AlertDialog is shown at once and bypasses any queue.
        dialog.show()
    }
}

fun Context.alerDialogFragment(dialogFragment: DialogFragment) {
    if (dialogFragment is IDialog) {
        alertIDialog(dialogFragment)
    } else if (this is FragmentActivity) {
        if (!dialogFragment.isAdded) {
            dialogFragment.show(supportFragmentManager, dialogFragment.toString())
        }
    }
}
