/*
 * Fetches the logged-in user's payment and bonus info and caches it in an observable property that
 * is also cleared on logout. The init block resets the cache whenever login state turns false.
 * updatePaymentBonusInfo sends the request, stores the response data in both the property and
 * AccountManager, then hands the result on through observeMain.
 */
package com.bridevo.mocar.api

import com.bridevo.mocar.data.MPaymentInfo
import com.bridevo.mocar.data.PaymentBonusInfoResponse
import com.bridevo.mocar.lib.core.android.app.androidApp
import com.bridevo.mocar.lib.core.android.okhttp.paramsOf
import com.bridevo.mocar.lib.core.android.property.BehaviorObservableProperty
import com.bridevo.mocar.lib.core.android.rxjava.observeMain
import com.bridevo.mocar.net.common.NoLoginStateException
import com.bridevo.utils.AccountManager
import com.gojuno.koptional.None
import com.gojuno.koptional.Optional
import com.gojuno.koptional.toOptional
import io.reactivex.Single

class WalletApi(private val api: Api) {

    @JvmField
    val paymentInfo = BehaviorObservableProperty<Optional<MPaymentInfo>>(None)

    init {
        api.login.loggedInObservable.subscribe {
            // Only false values clear the cache, so after a new login the property stays None
            // until updatePaymentBonusInfo runs again.
            if (!it) {
                paymentInfo.update(None)
            }
        }
    }

    fun updatePaymentBonusInfo(): Single<MPaymentInfo> {
        // When logged out, no request is sent and the returned Single fails instead.
        if (api.login.loggedIn()) {
            return api.http
                .ioRequest(
                    path = "/api/v2/pay/getPaymentBonusInfo.do",
                    params = paramsOf(
                        "userid", api.login.userIdOrNull(),
                        "citycode", api.cityCode(),
                        "lang", androidApp.language
                    ),
                    adapter = PaymentBonusInfoResponse
                )
                .map {
                    // These cache updates run inside map, before observeMain, so they happen only
                    // for a successful response.
                    paymentInfo.update(it.data.toOptional())
                    AccountManager.getInstance().updatePaymentInfo(it.data)//同步更新
                    it.data
                }
                .observeMain()
        } else {
            return Single.error { NoLoginStateException() }
        }
    }

}
