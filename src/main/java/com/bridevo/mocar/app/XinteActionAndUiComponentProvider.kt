/*
 * Mix-in for screens that adds a fragment-visibility flag, a main-thread handler and
 * progress-dialog blocking for Rx Completable and Single, both backed by the modal UI provider.
 */
package com.bridevo.mocar.app

import android.os.Handler
import android.os.Looper
import com.bridevo.mocar.lib.core.android.app.AndroidCommonActionProvider
import com.bridevo.mocar.ui.theme.app.XinteModalUiProvider
import com.bridevo.mocar.ui.theme.app.blockByProgressDialog
import io.reactivex.Completable
import io.reactivex.Single

interface XinteActionAndUiComponentProvider : AndroidCommonActionProvider {

    var isFragmentShow: Boolean

    override val modalUiProvider: XinteModalUiProvider

    /**
     * Each read builds a new Handler, so a caller that posts and later removes callbacks must keep
     * one instance.
     */
    val handler: Handler
        get() = Handler(Looper.getMainLooper())

    /**
     * The copy text defaults to the provider's default text. The two-argument call goes to the
     * top-level helper, not back into this member.
     */
    fun Completable.blockByProgressDialog(copy: String = modalUiProvider.blockingProgressDialogDefaultText): Completable = blockByProgressDialog(modalUiProvider, copy)

    fun <T : Any> Single<T>.blockByProgressDialog(copy: String = modalUiProvider.blockingProgressDialogDefaultText): Single<T> {
        return blockByProgressDialog(modalUiProvider, copy)
    }

}
