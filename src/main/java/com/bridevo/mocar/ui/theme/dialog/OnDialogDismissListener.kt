/*
 * Callback an IDialog calls when it goes away, passing itself.
 */
package com.bridevo.mocar.ui.theme.dialog

interface OnDialogDismissListener {
    fun onDismiss(alert: IDialog)
}
