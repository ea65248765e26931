/*
 * Sends identity-verification requests through api.http. One uploads face images and ID card
 * details as a multipart form. The other posts an ID card name and number for a check tied to the
 * current user's id. Each response is parsed with the adapter passed alongside its request.
 */
package com.bridevo.mocar.api

import com.bridevo.mocar.data.UploadResponse
import com.bridevo.mocar.lib.core.android.okhttp.paramsOf
import com.bridevo.mocar.lib.core.android.rxjava.observeMain
import io.reactivex.Single
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.zaldafen.kotlinparsergenerator.JsonAdapter

object VertificationApi {
    fun uploadFaceData(
        occurType: String,
        idCardName: String,
        idCardNo: String,
        delta: String,
        images: Map<String, ByteArray>
    ): Single<UploadResponse> {
        val body = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
        for (image in images) {
            body.addFormDataPart(
                "images",
                image.key,
                RequestBody.create(MediaType.parse("image/*"), image.value)
            )
        }
        body.addFormDataPart("idcard_name", idCardName)
        body.addFormDataPart("idcard_number", idCardNo)
        body.addFormDataPart("delta", delta)
        body.addFormDataPart("occupied_type", occurType)
        // userid is added only when logged in, so the upload can also be sent without a user.
        if (api.login.loggedIn()) {
            body.addFormDataPart("userid", api.login.userIdOrNull())
        }

        // The upload is passed through observeMain and api.schedule, while bikeIdCodeVerify
        // returns the request Single as it is.
        return api.schedule(
            api.http.ioRequestFile(
                "/api/user/complaint/occupied-id",
                UploadResponse.Companion,
                body.build()
            ).observeMain()
        )
    }

    fun bikeIdCodeVerify(
        idCardName: String,
        idCardNo: String
    ): Single<Unit> = api.http.ioRequest(
        "/api/user/usermgr/idcodeCheck",
        paramsOf(
            "userid", api.login.userIdOrThrow(),
            "idcard_name", idCardName,
            "idcard_number", idCardNo
        ),
        JsonAdapter.unitAdapter
    )
}

val verificationApi = VertificationApi
