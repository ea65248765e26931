/*
 * Holds the title and button views of one bottom sheet, with its dialog.
 */
package com.bridevo.mocar.ui.theme.app

import android.support.design.widget.BottomSheetDialog
import android.widget.TextView

class BottomSheetView(
        val title: TextView?,
        val positive: TextView?,
        val negative: TextView?,
        val bottomSheetDialog: BottomSheetDialog?
)
