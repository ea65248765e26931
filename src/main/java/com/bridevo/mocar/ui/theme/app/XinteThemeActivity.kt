package com.bridevo.mocar.ui.theme.app

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.widget.TextView
import com.bridevo.mocar.lib.core.android.BasicTheme
import com.bridevo.mocar.lib.core.android.app.AndroidActivity
import com.bridevo.mocar.lib.core.android.graphics.rippleDrawableRounded
import com.bridevo.mocar.lib.core.android.view.dp
import com.bridevo.mocar.ui.theme.R
import com.bridevo.mocar.ui.theme.theme.XinTeTheme
import io.reactivex.Completable
import io.reactivex.Single

// button
val xinteDarkButtonTextColor: ColorStateList = ColorStateList.valueOf(Color.WHITE)
val xinteLightButtonTextColor: ColorStateList = ColorStateList.valueOf(XinTeTheme.xinteGrey2)

/**
 * The radius is in pixels; the default converts 20 dp through the dp extension.
 */
fun xinteDarkButtonBackground(radius: Int = 20.dp): Drawable = BasicTheme.run {
    rippleDrawableRounded(
            XinTeTheme.xinteFF212121,
            rippleOnDark,
            radius,
            Color.rgb(195, 197, 201)
    )
}

fun xinteLightButtonBackground(radius: Int = 20.dp): Drawable = BasicTheme.run {
    rippleDrawableRounded(
            XinTeTheme.xinteFFEBEBEB,
            rippleOnLight,
            radius,
            null
    )
}

fun xinteBlackButtonBackground(radius: Int = 12.dp): Drawable = BasicTheme.run {
    rippleDrawableRounded(
            XinTeTheme.xinteBlack,
            XinTeTheme.xinteGrey1,
            radius,
            null
    )
}

/**
 * Inflating with a null parent means layout params from the layout root are not applied; the
 * caller sets them when adding the view.
 */
private fun AndroidActivity.flatButton(text: CharSequence,
                                       isDark: Boolean,
                                       radius: Int = 20.dp) =
        (layoutInflater.inflate(R.layout.common_alert_button, null, false) as TextView).apply {
            // A new drawable is built per button so ripple state is never shared between buttons.
            setBackgroundDrawable(if (isDark) xinteDarkButtonBackground(radius) else xinteLightButtonBackground(radius))
            setTextColor(if (isDark) Color.WHITE else XinTeTheme.xinteGrey2)
            this@apply.text = text
        }

fun <T> Single<T>.blockByProgressDialog(
        modal: XinteModalUiProvider, copy: String = modal.blockingProgressDialogDefaultText,
        isShow: Boolean = true
): Single<T> = if (isShow) {
    // The dialog opens on every subscription, so each resubscribe or retry shows it again.
    doOnSubscribe {
        modal.blockingProgressDialog(copy)
    }.doFinally {
        modal.dismissProgressDialog()
    }
} else {
    // With isShow false the upstream is returned unchanged and no dialog is touched.
    this
}

fun <T> Single<T>.blockByProgressDialog(
        modal: XinteModalUiProvider, copy: String = modal.blockingProgressDialogDefaultText
): Single<T> =
        doOnSubscribe {
            modal.blockingProgressDialog(copy)
        }.doFinally {
            modal.dismissProgressDialog()
        }

/**
 * Completable counterpart: same show-on-subscribe and dismiss-on-finish pairing.
 */
fun Completable.blockByProgressDialog(modal: XinteModalUiProvider, copy: String = modal.blockingProgressDialogDefaultText): Completable =
        doOnSubscribe {
            modal.blockingProgressDialog(copy)
        }.doFinally {
            modal.dismissProgressDialog()
        }
