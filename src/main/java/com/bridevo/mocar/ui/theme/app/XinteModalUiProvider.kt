package com.bridevo.mocar.ui.theme.app

import android.view.View
import com.bridevo.mocar.lib.core.android.app.AndroidModalUiProvider
import com.bridevo.mocar.lib.core.android.app.TitleAction

interface XinteModalUiProvider : AndroidModalUiProvider {
    /**
     * Builds a bottom sheet; empty title or message and null actions are the defaults, and cancel
     * is the callback invoked on cancellation.
     */
    fun bottomSheet(title: CharSequence = "",
                    message: CharSequence = "",
                    view: View? = null,
                    positive: TitleAction? = null,
                    lightPositive: Boolean = false,
                    negative: TitleAction? = null,
                    topRightCorner: TitleAction? = null,
                    cancelable: Boolean = true,
                    cancelOnOutside: Boolean = true,
                    cancel: Runnable? = null): BottomSheetView

    /** text for invoking [blockingProgressDialog] */
    val blockingProgressDialogDefaultText: String

    // region blocking

    /**
     * @param text which will be displayed while the dialog is shown
     * @param animateDim whether to be slide up and down when show or hide
     */
    fun blockingProgressDialog(text: String, animateDim: Boolean = true)

    /**
     * Shorthand that shows the blocking dialog with the provider's default text and the default
     * dim animation.
     */
    fun blockingProgressDialog() =
            blockingProgressDialog(blockingProgressDialogDefaultText)

    /**
     * dismisses the currently shown progress dialog
     */
    fun dismissProgressDialog()

    // endregion

    // region cancellable progress dialog

    fun cancellableProgressDialog(text: String,
                                  outsideCancellable: Boolean = true,
                                  onCancelListener: () -> Unit = {})

    /**
     * Same as above for the cancellable variant: outside taps cancel by default and the cancel
     * listener does nothing.
     */
    fun cancellableProgressDialog() =
            cancellableProgressDialog(blockingProgressDialogDefaultText)

    // endregion
}
