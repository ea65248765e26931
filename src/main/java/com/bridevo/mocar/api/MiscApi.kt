/*
 * Requests SMS or voice verification codes from the user manager endpoint, with the public
 * overloads choosing which business type the one private request sends.
 */
package com.bridevo.mocar.api

import com.bridevo.mocar.lib.core.android.okhttp.paramsOf
import com.bridevo.mocar.lib.core.android.rxjava.observeMain
import io.reactivex.Completable
import org.zaldafen.kotlinparsergenerator.JsonAdapter

class MiscApi(private val api: Api) {
    fun verifyCode(mobileNo: String, isVoice: Boolean = false, isRedPacket: Boolean = false): Completable
            = verifyCode(mobileNo, isVoice, isRedPacket, -1)

    fun forgetPwdVerifyCode(mobileNo: String, isVoice: Boolean = false): Completable
            = verifyCode(mobileNo, isVoice, bizType = 1)

    /**
     * Booleans are sent through apiBooleanAsInt. bizType is -1 for verifyCode and 1 for
     * forgetPwdVerifyCode. The response body is dropped by unitAdapter, so the Completable reports
     * only success or failure.
     */
    private fun verifyCode(mobileNo: String, isVoice: Boolean = false, isRedPacket: Boolean = false, bizType: Int = -1): Completable = api.http
            .ioRequest(
                    "/api/user/usermgr/getverifycode.do",
                    paramsOf(
                            "mobileNo", mobileNo,
                            "isredpacket", isRedPacket.apiBooleanAsInt,
                            "isvoice", isVoice.apiBooleanAsInt,
                            "bizType", bizType
                    ),
                    JsonAdapter.unitAdapter,
                    paramsOf("mobileNo", mobileNo)
            ).observeMain()
            .toCompletable()
            .let { api.schedule(it) }
}
