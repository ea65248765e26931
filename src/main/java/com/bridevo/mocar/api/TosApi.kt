/*
 * Keeps the user's pending terms-of-service contract, if any, in a preference-backed property
 * under the key "tos", with None as the default. update asks the server for the contract status
 * and then stores or clears the contract. readButDisagree and acceptWithApi only change the local
 * value. A logged-out signal clears it.
 */
package com.bridevo.mocar.api

import com.bridevo.mocar.data.TosInfo
import com.bridevo.mocar.data.TosInfoResponse
import com.bridevo.mocar.lib.core.android.jsonadapter.optionalAdapter
import com.bridevo.mocar.lib.core.android.okhttp.paramsOf
import com.bridevo.mocar.lib.core.android.os.postOnUiThread
import com.bridevo.mocar.lib.core.android.property.ObservableProperty
import com.bridevo.mocar.lib.core.android.property.PreferenceProperty
import com.bridevo.mocar.lib.core.android.rxjava.observeMain
import com.gojuno.koptional.None
import com.gojuno.koptional.Optional
import com.gojuno.koptional.Some
import com.gojuno.koptional.toOptional
import io.reactivex.Completable
import io.reactivex.Observer

class TosApi : ObservableProperty<Optional<TosInfo>> {
    private val api: Api
    private val store: PreferenceProperty<Optional<TosInfo>>

    constructor(api: Api) {
        this.api = api
        store = PreferenceProperty(
            api.preferenceFn,
            "tos",
            None,
            TosInfo.Companion.optionalAdapter()
        )
        // The login subscription is made inside postOnUiThread; any false value it emits resets
        // the stored contract to None.
        postOnUiThread {
            api.login.loggedInObservable.subscribe {
                if (!it) {
                    store.update(None)
                }
            }
        }
    }

    override fun get() = store.get()
    override fun subscribeActual(observer: Observer<in Optional<TosInfo>>) =
        store.subscribeActualOnlyUsedWhenBridging(observer)

    /**
     * When logged out, no request is made and the returned Completable completes at once.
     */
    fun update() = if (!api.login.loggedIn())
        Completable.complete()
    else api.schedule(
        api.http.ioRequest(
            "/api/mocar/user/getcontractstatus",
            paramsOf(),
            TosInfoResponse.Companion
        ).observeMain().map {
            // Only store a pending contract when its pop-up URL changed
            if (it.data.status == 1) {
                // Comparing pop-up URLs keeps a local readButDisagree flag: if the stored URL is
                // "a" and the server sends "a", the value is left alone, while "b" replaces it
                // with the server's data.
                if (store.get().toNullable()?.popUrl != it.data.popUrl)
                    store.update(Some(it.data))
            } else
                store.update(None)
        }.toCompletable()
    )

    /**
     * If nothing is stored, toNullable gives null, the copy is skipped and the value stays None.
     */
    fun readButDisagree() =
        store.update(store.get().toNullable()?.copy(readButDisagree = true).toOptional())

    /**
     * Only clears the local value; no request is made here.
     */
    fun acceptWithApi() = store.update(None)
}
