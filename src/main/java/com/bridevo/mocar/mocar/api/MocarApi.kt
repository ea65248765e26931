/*
 * MocarApi exposes each backend endpoint as a one-shot Rx call. Each call follows the same chain:
 * api.http.ioRequest sends the path and params and parses the reply with the given JSON adapter,
 * observeMain moves delivery to the main thread, and api.schedule wraps the result. Responses that
 * carry a data envelope are unwrapped with map, and command-style endpoints use unitAdapter plus
 * ignoreElement so that only completion or error remains. The two upload methods build multipart
 * form bodies and send them through ioRequestFile. Several calls read the current user from
 * api.login.
 */
package com.bridevo.mocar.mocar.api

import com.bridevo.mocar.api.Api
import com.bridevo.mocar.api.api
import com.bridevo.mocar.lib.core.android.okhttp.paramsOf
import com.bridevo.mocar.lib.core.android.rxjava.observeMain
import com.bridevo.mocar.location.Location
import com.bridevo.mocar.mocar.data.MocarBookingResponse
import com.bridevo.mocar.mocar.data.MocarCancelCountResponse
import com.bridevo.mocar.mocar.data.MocarCarInfo
import com.bridevo.mocar.mocar.data.MocarCouponData
import com.bridevo.mocar.mocar.data.MocarCouponResponse
import com.bridevo.mocar.mocar.data.MocarDepositAndReturnPayId
import com.bridevo.mocar.mocar.data.MocarDepositAndReturnPayIdResponse
import com.bridevo.mocar.mocar.data.MocarEndOrderData
import com.bridevo.mocar.mocar.data.MocarEndOrderResponse
import com.bridevo.mocar.mocar.data.MocarInitStateResponse
import com.bridevo.mocar.mocar.data.MocarIsLocakbleResponse
import com.bridevo.mocar.mocar.data.MocarOpenCities
import com.bridevo.mocar.mocar.data.MocarOrderdetailResponse
import com.bridevo.mocar.mocar.data.MocarParkingDetailResponse
import com.bridevo.mocar.mocar.data.MocarParkingLocations
import com.bridevo.mocar.mocar.data.MocarPayId
import com.bridevo.mocar.mocar.data.MocarUserGuide
import com.bridevo.mocar.mocar.data.MocarUserGuideResponse
import com.bridevo.mocar.mocar.data.UserMocarBooking
import io.reactivex.Completable
import io.reactivex.Single
import java.io.File
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.zaldafen.kotlinparsergenerator.JsonAdapter

/**
 * This is a second name for the same MocarApi object.
 */
val mocarApi = MocarApi

object MocarApi {
    /**
     * cityCode may be null and is handed to paramsOf unchanged; "country" is fixed to "0", as in
     * openCityList.
     */
    fun parkingLocationList(cityCode: String?): Single<MocarParkingLocations> =
            api.schedule(api.http.ioRequest(
                    "/api/mocar/parking/location/list",
                    params = paramsOf("citycode" to cityCode, "country" to "0"),
                    adapter = MocarParkingLocations
            ).observeMain())

    fun openCityList(): Single<MocarOpenCities> =
            api.schedule(api.http.ioRequest(
                    "/api/mocar/opencity/list",
                    params = paramsOf(
                            "country" to "0"
                    ),
                    adapter = MocarOpenCities
            ).observeMain())

    fun initStateCurrent(): Single<MocarInitStateResponse> =
            api.schedule(api.http.ioRequest(
                    "/api/mocar/initState/current",
                    params = emptyMap(),
                    adapter = MocarInitStateResponse
            ).observeMain())

    /**
     * The params map is built when this method is called, so api.login.userIdOrThrow runs right
     * away, before anyone subscribes.
     */
    fun getOrderDetail(orderId: String): Single<MocarOrderdetailResponse> =
            api.schedule(api.http.ioRequest(
                    "/api/mocar/order/detail",
                    params = paramsOf("userId" to api.login.userIdOrThrow(), "orderId" to orderId),
                    adapter = MocarOrderdetailResponse
            ).observeMain())

    /**
     * Here the map that unwraps data runs before observeMain, whereas most other methods unwrap
     * after api.schedule.
     */
    fun getUserGuide(carTypeId: String): Single<List<MocarUserGuide>> {
        val single = api.http.ioRequest(
                "/api/mocar/guide/getUsingGuide",
                params = paramsOf("carTypeId" to carTypeId),
                adapter = MocarUserGuideResponse
        ).map { it.data }
        return api.schedule(single.observeMain())
    }

    fun parkingDetailGet(countryCode: String, cityCode: String, parkingId: Int): Single<MocarParkingDetailResponse> =
            api.schedule(api.http.ioRequest(
                    "/api/mocar/parking/detail/get",
                    params = paramsOf("country" to countryCode, "citycode" to cityCode, "parkingId" to parkingId),
                    adapter = MocarParkingDetailResponse
            ).observeMain())

    /**
     * parkingID is sent under the key sourceParkingId, along with the caller's longitude and
     * latitude. The Single emits the booking taken from the response's data field.
     */
    fun bookingCreate(parkingID: String, carId: String, location: Location): Single<UserMocarBooking> {
        val single = api.schedule(api.http.ioRequest(
                "/api/mocar/booking/create",
                params = paramsOf("carId" to carId, "sourceParkingId" to parkingID, "lon" to location.longitude, "lat" to location.latitude),
                adapter = MocarBookingResponse
        ).observeMain()).map { it.data }
        return single
    }

    /**
     * Uses unitAdapter and ignoreElement, so the response body is discarded and only success or
     * error reaches the caller.
     */
    fun createOrder() : Completable {
        val single = api.schedule(api.http.ioRequest(
                "/api/mocar/order/createOrderAndPoll",
                params = emptyMap(),
                adapter = JsonAdapter.unitAdapter
        ).observeMain()).ignoreElement()
        return single
    }

    /**
     * Emits the MocarCarInfo taken from the data field of the isLockable response.
     */
    fun orderIsLockable(): Single<MocarCarInfo> {
        val single = api.schedule(api.http.ioRequest(
                "/api/mocar/order/isLockable",
                params = emptyMap(),
                adapter = MocarIsLocakbleResponse
        ).observeMain()).map { it.data }
        return single
    }

    /**
     * Emits the MocarEndOrderData taken from the data field of the lock-and-end response.
     */
    fun orderLockAndEndOrder(): Single<MocarEndOrderData> {
        val single =  api.schedule(api.http.ioRequest(
                "/api/mocar/order/lockAndEndOrderAndPoll",
                params = emptyMap(),
                adapter = MocarEndOrderResponse
        ).observeMain()).map { it.data }
        return single
    }

    /**
     * Like createOrder, this ignores the response body, so the Completable only signals success or
     * error.
     */
    fun orderReport(carId: String) : Completable {
        val single = api.schedule(api.http.ioRequest(
                "/api/mocar/reportFault/shortTripReport",
                params = paramsOf("carId" to carId),
                adapter = JsonAdapter.unitAdapter
        ).observeMain()).ignoreElement()
        return single
    }

    /**
     * Emits the object taken from the response's data field.
     */
    fun depositeCreateDepositAndReturnPayId(): Single<MocarDepositAndReturnPayId> {
        val single = api.schedule(api.http.ioRequest(
                "/api/mocar/deposit/createDepositAndReturnPayId",
                params = emptyMap(),
                adapter = MocarDepositAndReturnPayIdResponse
        ).observeMain()).map { it.data }
        return single
    }

    /**
     * Unlike most methods here, this request is returned without passing through api.schedule. The
     * user id is read eagerly when the params are built.
     */
    fun mocarIdCodeVerify(idCardName: String, idCardNo: String): Single<Unit> {
        return api.http.ioRequest(
                "/api/user/usermgr/idcodeCheck",
                params = paramsOf("userid" to api.login.userIdOrThrow(), "idcard_name" to idCardName, "idcard_number" to idCardNo),
                adapter = JsonAdapter.unitAdapter
        ).observeMain()
    }

    /**
     * nonuse defaults to null; both values go into paramsOf as given.
     */
    fun getCoupon(couponId: String?, nonuse: Int? = null): Single<MocarCouponData> {
        val single = api.schedule(api.http.ioRequest(
                "/api/mocar/coupon/employ",
                params = paramsOf("couponId" to couponId, "nonuse" to nonuse),
                adapter = MocarCouponResponse
        ).observeMain()).map { it.data }
        return single
    }

    /**
     * MocarPayId is parsed without a data envelope, and the Single emits its payId field.
     */
    fun getPayId(couponId: String?): Single<String> {
        val single = api.schedule(api.http.ioRequest(
                "/api/mocar/order/pay",
                params = paramsOf(),
                adapter = MocarPayId
        ).observeMain()).map { it.payId }
        return single
    }

    fun uploadMegliveData(idCardName: String, idCardNo: String, delta: String, images: Map<String, ByteArray>): Completable {
        val multiBuilder = MultipartBody.Builder().setType(MultipartBody.FORM)
        images.forEach {
            multiBuilder.addFormDataPart("images", it.key, RequestBody.create(MediaType.parse("image/*"), it.value))
        }
        multiBuilder.addFormDataPart("idcard_name", idCardName)
        multiBuilder.addFormDataPart("idcard_number", idCardNo)
        multiBuilder.addFormDataPart("delta", delta)
        // userid is added only when someone is logged in; otherwise the form has no userid field.
        if (api.login.loggedIn()){
            multiBuilder.addFormDataPart("userid", api.login.userIdOrNull())
        }
        return api.schedule(api.http.ioRequestFile(
                "/api/user/usermgr/verifyIdCodeWithFacialData",
                adapter = JsonAdapter.unitAdapter,
                body = multiBuilder.build()
        ).observeMain()).ignoreElement()
    }

    /**
     * The license photo is sent as a single file part named licenseImg, with the file's own name
     * and type image/jpg.
     */
    fun uploadDriveIdPhoto(file: File): Completable {
        val multiBuilder = MultipartBody.Builder().setType(MultipartBody.FORM)
        multiBuilder.addFormDataPart("licenseImg", file.name, RequestBody.create(MediaType.parse("image/jpg"), file))

        if (api.login.loggedIn()){
            multiBuilder.addFormDataPart("userid", api.login.userIdOrNull())
        }
        return api.schedule(api.http.ioRequestFile(
                "/api/user/usermgr/verifyDrivingLicense",
                adapter = JsonAdapter.unitAdapter,
                body = multiBuilder.build()
        ).observeMain()).ignoreElement()
    }

    /**
     * The four command calls share one shape: no params, the body is discarded, and each completes
     * on success.
     */
    fun commandDoubleFlash(): Completable = api.schedule(api.http.ioRequest("/api/mocar/command/doubleFlash", params = emptyMap(), adapter = JsonAdapter.unitAdapter).observeMain()).ignoreElement()
    fun commandLock(): Completable = api.schedule(api.http.ioRequest("/api/mocar/command/lock", params = emptyMap(), adapter = JsonAdapter.unitAdapter).observeMain()).ignoreElement()
    fun commandRingBell(): Completable = api.schedule(api.http.ioRequest("/api/mocar/command/ringBell", params = emptyMap(), adapter = JsonAdapter.unitAdapter).observeMain()).ignoreElement()
    fun commandUnlock(): Completable = api.schedule(api.http.ioRequest("/api/mocar/command/unlock", params = emptyMap(), adapter = JsonAdapter.unitAdapter).observeMain()).ignoreElement()
    
    /**
     * Requests today's cancel count and emits the integer from the data field.
     */
    fun cancelBooking(): Single<Int> = api.schedule(api.http.ioRequest(
            "/api/mocar/booking/todayCancelCount",
            params = emptyMap(),
            adapter = MocarCancelCountResponse
    ).observeMain()).map { it.data }

    // debug only
    fun testLock(userId: String = api.login.userIdOrNull() ?: ""): Completable = api.schedule(api.http.ioRequest(
            "http://vehicle-internal.${Api.debugApiName?.get()}.example/vlock/lock",
            params = paramsOf("war" to "WAR_SECRET_PLACEHOLDER", "userId" to userId),
            adapter = JsonAdapter.unitAdapter
    ).observeMain()).ignoreElement()

    /**
     * The host is built from Api.debugApiName; when that is null, string templating puts the text
     * "null" into the URL. userId defaults to the logged-in id, or to an empty string when there
     * is none.
     */
    fun testUnlock(userId: String = api.login.userIdOrNull() ?: ""): Completable = api.schedule(api.http.ioRequest(
            "http://vehicle-internal.${Api.debugApiName?.get()}.example/vlock/unlock",
            params = paramsOf("war" to "WAR_SECRET_PLACEHOLDER", "userId" to userId),
            adapter = JsonAdapter.unitAdapter
    ).observeMain()).ignoreElement()
}
