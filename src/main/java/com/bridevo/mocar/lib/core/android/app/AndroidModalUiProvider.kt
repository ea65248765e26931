package com.bridevo.mocar.lib.core.android.app

import android.support.annotation.DrawableRes
import android.support.v7.app.AlertDialog
import android.view.View
import com.bridevo.mocar.lib.core.android.view.displayDensity

/**
 * 会触发模态UI的操作。
 */
interface AndroidModalUiProvider {
    /**
     * Every argument has a default, so callers pass only the named parts they need.
     */
    fun alert(
        /**
         * The title of the alert dialog.
         */
        title: CharSequence = "",
        /**
         * The message content.
         */
        message: CharSequence = "",
        /**
         *  Click on an item in the list. Contains separated title-action pairs.
         */
        items: List<TitleAction> = listOf<TitleAction>(),
        /**
         * Click the positive button on the alert dialog.
         */
        positive: TitleAction? = null,
        /**
         * Click the negative button on the alert dialog.
         */
        negative: TitleAction? = null,
        /**
         * Click the neutral button on the alert dialog.
         */
        neutral: TitleAction? = null,
        /**
         * Provide buttons other than the default positive-negative-neutral ones.
         */
        buttons: List<TitleAction> = listOf<TitleAction>(),
        /**
         * Provide a custom view for the dialog.
         */
        customView: View? = null,
        /**
         * Allow the dialog to be cancelled.
         */
        cancelable: Boolean = true,
        /**
         * Allow the dialog to be cancelled by clicking outside the box.
         */
        cancelOnOutside: Boolean = true,
        /**
         * The maximum width of the dialog.
         */
        maxWidth: Int = (288 * displayDensity + 0.5f).toInt(),
        /**
         * The image resource to display.
         */
        @DrawableRes
        imageRes: Int = 0,
        /**
         * The url of the image to be loaded.
         */
        imageURL: String = "",
        /**
         * Whether to allow spanning parsing each lines.
         */
        spanParseMsg: Boolean? = null): AlertDialog

    /**
     * This short form always makes the dialog non-cancelable, both by back and by touching
     * outside.
     */
    fun alert(
        /**
         * The title of the alert dialog.
         */
        title: CharSequence,
        /**
         * The message content.
         */
        message: CharSequence,
        /**
         * Click the positive button on the alert dialog.
         */
        positive: TitleAction?,
        /**
         * Click the negative button on the alert dialog.
         */
        negative: TitleAction?): AlertDialog = alert(title = title, message = message, items = listOf(), positive = positive,
        negative = negative, cancelable = false, cancelOnOutside = false)
}
