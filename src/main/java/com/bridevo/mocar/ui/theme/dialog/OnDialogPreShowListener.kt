/*
 * Callback that receives the IDialog being shown, passed as itself.
 */
package com.bridevo.mocar.ui.theme.dialog

interface OnDialogPreShowListener {
    fun onPreShow(alert: IDialog)
}
