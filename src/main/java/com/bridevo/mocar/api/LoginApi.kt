/*
 * Holds the current login state as an observable Optional<LoginInfo> stored in a preference entry,
 * and runs the login and logout requests that change it. A login request parses the response into
 * a pending cache (cachedLoginInfo and cachedOriginString) and leaves the stored state alone. Only
 * a later loginConfirm call stores it, fetches account info and posts a status event, so callers
 * must confirm after a successful request. Logout clears both the cache and the store and posts a
 * logout event, whether or not the server call succeeds. On first construction, values found in
 * the older "user_info" shared preferences are moved into the store.
 */
package com.bridevo.mocar.api

import android.content.Context
import android.text.TextUtils
import com.bridevo.mocar.data.CountryEnum
import com.bridevo.mocar.data.LoginInfo
import com.bridevo.mocar.data.LoginResponse
import com.bridevo.mocar.data.SsoInfo
import com.bridevo.mocar.lib.core.android.app.androidApp
import com.bridevo.mocar.lib.core.android.jsonadapter.optionalAdapter
import com.bridevo.mocar.lib.core.android.okhttp.paramsOf
import com.bridevo.mocar.lib.core.android.os.runOnUiThread
import com.bridevo.mocar.lib.core.android.property.ObservableProperty
import com.bridevo.mocar.lib.core.android.property.PreferenceProperty
import com.bridevo.mocar.lib.core.android.rxjava.observeMain
import com.bridevo.mocar.location.Location
import com.bridevo.mocar.location.locationProvider
import com.bridevo.mocar.model.event.LoginStatusModel
import com.bridevo.mocar.net.LoginDeprecatedCode
import com.bridevo.utils.AccountManager
import com.bridevo.utils.PassportManager
import com.gojuno.koptional.None
import com.gojuno.koptional.Optional
import com.gojuno.koptional.Some
import com.gojuno.koptional.toOptional
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.Single
import org.greenrobot.eventbus.EventBus
import org.zaldafen.kotlinparsergenerator.JsonAdapter
import timber.log.Timber

/**
 * Subscribers to this object or to observable receive every Optional written to the store, where
 * None means logged out.
 */
class LoginApi(private val api: Api) : ObservableProperty<Optional<LoginInfo>>() {
    /**
     * The store is saved under the key "login" with None as its default, so it reads None until a
     * login is confirmed or migration finds old data.
     */
    private val store: PreferenceProperty<Optional<LoginInfo>> = PreferenceProperty(api.preferenceFn, "login", None, LoginInfo.optionalAdapter())

    init {
        // Migration runs only while nothing is stored, so once a login exists the old preferences
        // are not read again; if migration finds nothing, None is written, which equals the
        // default.
        if (store.get() == None) {
            store.update(migrateFromDeprecatedCode())
        }
    }

    val observable: Observable<Optional<LoginInfo>> = store

    fun updateToken(token: String){
        Timber.w("roaming success, update new token")
        if (token.isNullOrBlank()){
            return
        } else{
            // With nobody logged in, toNullable gives null, the copy is skipped and None is
            // written, so the state stays logged out; otherwise only authToken changes and
            // observers receive the new value.
            store.update(store.get().toNullable()?.copy(authToken = token).toOptional())
        }
    }

    // subscriptions are served by the backing preference property
    override fun subscribeActual(observer: Observer<in Optional<LoginInfo>>) {
        store.subscribeActualOnlyUsedWhenBridging(observer)
    }

    override fun get(): Optional<LoginInfo> = store.get()

    val nullable : LoginInfo?
        get() = store.get().toNullable()

    /**
     * Exposes the pending result of the last login request, set by cacheLoginInfo and cleared by
     * clearCachedLoginInfo or logout, not the confirmed state.
     */
    val nullableCachedLoginInfo : LoginInfo? get() = cachedLoginInfo


    /**
     * All four of userid, mobileno, authtoken and rsacode must be present, otherwise None is
     * returned and nothing is removed. On success every legacy key is removed, with apply writing
     * the change asynchronously, so migration cannot happen twice. Absent optional fields take
     * defaults, for example passwordState 1 and the China country id.
     */
    private fun migrateFromDeprecatedCode(): Optional<LoginInfo> {
        val sp = androidApp.getSharedPreferences("user_info", Context.MODE_PRIVATE)

        val userId = sp.getString("userid", null)
        val mobileNo = sp.getString("mobileno", null)
        val authToken = sp.getString("authtoken", null)
        val rsaCode = sp.getString("rsacode", null)
        val sso = sp.getString("userthirdparty", "")
        val isNew = sp.getBoolean("isNew", false)
        val email = sp.getString("email", "")
        val passwordState = sp.getInt("passwordState", 1)
        val countrySelect = sp.getBoolean("countrySelect", false)
        val needCollectConsent = sp.getBoolean("needCollectConsent", false)
        val country = sp.getInt("country", CountryEnum.China.id)

        return if (userId != null
                && mobileNo != null
                && authToken != null
                && rsaCode != null) {
            sp.edit()
                    .remove("userid")
                    .remove("mobileno")
                    .remove("authtoken")
                    .remove("rsacode")
                    .remove("userthirdparty")
                    .remove("isNew")
                    .remove("email")
                    .remove("passwordState")
                    .remove("countrySelect")
                    .remove("needCollectConsent")
                    .remove("country")
                    .apply()

            // The third-party string is parsed with the SsoInfo array adapter into the list kept
            // as ssoInfo.
            val loginInfo = LoginInfo(userId, mobileNo, authToken, rsaCode, SsoInfo.arrayAdapter().parse(sso), isNew, email, passwordState, countrySelect, needCollectConsent, country)
            Some(loginInfo)
        } else {
            None
        }
    }

    /**
     * The advantage of this over `loggedIn(): Boolean` is that you can use .combineLatest to
     * observe otherwise complex expressions.
     */
    val loggedInObservable: Observable<Boolean>
        get() = observable.map { it != None }.distinctUntilChanged()

    /**
     * Checks only the confirmed store, so a login that is cached but not yet confirmed reads as
     * logged out.
     */
    fun loggedIn(): Boolean = nullable != null

    fun loggedIn(userId: String): Boolean = nullable?.userId == userId

    private var cachedLoginInfo: LoginInfo? = null
    private var cachedOriginString: String? = null

    /**
     * Falls back to the pending cached login when nothing is confirmed, so between a successful
     * request and loginConfirm this still returns the new user's id.
     */
    fun userIdOrNull(): String? = if (nullable == null) nullableCachedLoginInfo?.userId else nullable?.userId

    /**
     * If you come to a point you need this, you should restructure your code so that there is no
     * such need. If you do have such need, please update this exception message.
     */
    fun userIdOrThrow(): String {
        throwWhenNotLoggedIn()
        return nullable!!.userId
    }


    /**
     * If you come to a point you need this, you should restructure your code so that there is no
     * such need. If you do have such need, please update this exception message.
     */
    fun throwWhenNotLoggedIn() {
        // When not logged in, the exception is reported through androidApp.printError and printed,
        // and execution continues; in userIdOrThrow the following nullable!! then throws
        // NullPointerException.
        if (!loggedIn()) {
            val exception = IllegalStateException("only valid when login, you should structure your code so that this function/value is not called when you are not logged in")
            androidApp.printError(exception)
            exception.printStackTrace()
        }
    }

    /**
     * Sends a verification-code login without a loginType. The location is the last known value
     * and may be null. The response is mapped through cacheLoginInfo, so success only fills the
     * pending cache; the stored state changes when loginConfirm is called.
     */
    fun tryToLogin(mobileNo: String, verifyCode: String, source: String?, unionId: String?): Single<LoginInfo> {
        val location: Location? = locationProvider.location.get()
        return api.http
                .ioRequestRaw(
                        "/api/user/usermgr/login.do",
                        paramsOf(
                                "mobileNo", mobileNo,
                                "capt", verifyCode,
                                "source", source,
                                "unionId", unionId,
                                "citycode", api.cityCode(),
                                "latitude", location?.latitude,
                                "longitude", location?.longitude,
                                "abroadVersion", 1
                        ),
                        paramsOf(
                                "mobileNo", mobileNo
                        )
                )
                .observeMain()
                .map { cacheLoginInfo(it) }
                .let { api.schedule(it) }
    }

    /**
     * Shared path for verifyCodeLogin and quickLogin. It matches tryToLogin except that loginType
     * is sent, for example "code" or "one_step_login_android". The result again goes only into the
     * pending cache.
     */
    private fun login(
            loginType: String,
            mobileNo: String,
            capt: String,
            source: String? = null,
            unionId: String? = null): Single<LoginInfo> {
        val location: Location? = locationProvider.location.get()
        return api.http
                .ioRequestRaw(
                        "/api/user/usermgr/login.do",
                        paramsOf(
                                "mobileNo", mobileNo,
                                "capt", capt,
                                "loginType", loginType,
                                "source", source,
                                "unionId", unionId,
                                "citycode", api.cityCode(),
                                "latitude", location?.latitude,
                                "longitude", location?.longitude,
                                "abroadVersion", 1
                        ),
                        paramsOf(
                                "mobileNo", mobileNo
                        )
                )
                .observeMain()
                .map { cacheLoginInfo(it) }
                .let { api.schedule(it) }
    }

    /**
     * 使用验证码登陆
     */
    fun verifyCodeLogin(mobileNo: String, verifyCode: String, source: String? = null, unionId: String? = null): Single<LoginInfo> {
        return login("code", mobileNo, verifyCode, source, unionId)
    }

    /**
     * 一键登陆
     * @param token 授权时使用的 token
     */
    fun quickLogin(mobileNo: String, token: String): Single<LoginInfo> = login("one_step_login_android", mobileNo, token)


    /**
     * 确认登陆，用缓存的登陆信息替换掉以前保存的登陆信息
     * @param saveConfigInfo 是否更新应用配置
     * @return 是否有缓存的登陆信息并已保存
     */
    fun loginConfirm(saveConfigInfo: Boolean = true): Boolean {
        // Both cache fields must be set. cacheLoginInfo sets them together, and
        // clearCachedLoginInfo and logout clear them, so a confirm after logout returns false and
        // stores nothing.
        if (cachedLoginInfo == null || TextUtils.isEmpty(cachedOriginString)) {
            return false
        }

        // The cache is not cleared here, so a second loginConfirm saves and notifies again with
        // the same data.
        saveLoginInfoAndDoNotification(cachedOriginString!!, cachedLoginInfo!!, saveConfigInfo)
        return true
    }

    fun clearCachedLoginInfo() {
        cachedLoginInfo = null
        cachedOriginString = null
    }

    /**
     * 登陆成功时缓存原始的json和解析出的用户信息
     */
    fun cacheLoginInfo(it: String): LoginInfo {
        // The raw string is recorded before parsing; an exception from LoginResponse.parse inside
        // the request's map becomes the Single's error.
        cachedOriginString = it

        val loginResponse = LoginResponse.parse(it)
        cachedLoginInfo = loginResponse.data

        return cachedLoginInfo!!
    }

    /**
     * 保存并通知外部登陆成功了
     * @param it 登陆接口返回的原始json
     * @param loginInfo 登陆信息
     * @param saveConfigInfo 是否需要将该次更新应用全局配置
     */
    fun saveLoginInfoAndDoNotification(it: String, loginInfo: LoginInfo, saveConfigInfo: Boolean) {
        // 保存相关信息

        LoginDeprecatedCode.login(it, saveConfigInfo)

        // The store is updated after the legacy save and before the account-info fetch and the
        // status 1 event, so observers of observable see the new login before the event is posted.
        store.update(Some(loginInfo))

        // 紧接着调用个人信息接口
        AccountManager.getInstance().getAccountInfo(null)

        // 通知界面登陆状态改变
        EventBus.getDefault().post(LoginStatusModel(1))

    }

    /**
     * 退出登陆
     * 退出完毕后会发送一个退出登陆的通知
     * @return Completable
     */
    fun logout(): Completable = logout(alreadyLoggedOut = false, message = null)

    @Deprecated(message = "This is currently only used by old code, after mobile number changed, ideally, this should be handled internally by longin api")
    fun logoutWithoutRequest(): Completable = logout(alreadyLoggedOut = true, message = null)

    /**
     * @param alreadyLoggedOut 是否已经退出登陆，如果没有登陆则不需要发起退出登陆的请求
     * @param message 退出的理由信息
     */
    internal fun logout(alreadyLoggedOut: Boolean, message: String?) = when(alreadyLoggedOut || !loggedIn()) {
        true -> Single.just(Unit)
        else -> api.http
                .ioRequest(
                        "/api/user/usermgr/logout.do",
                        paramsOf("userid", userIdOrThrow()),
                        JsonAdapter.unitAdapter
                )
                .observeMain()
                .onErrorReturn { }
    }.doFinally {
        // doFinally runs on success, error or disposal, so the passport logout, clearing the
        // cache, resetting the store to None and posting status 2 with the message happen every
        // time the Completable ends.
        PassportManager.getInstance().logout_OnlyUseThisByLoginApi(androidApp)
        clearCachedLoginInfo()
        store.update(None)

        EventBus.getDefault().post(LoginStatusModel(2, message))
    }.toCompletable()
            .let { api.schedule(it) }

    /**
     * 在主线程更新当前登陆信息中的第三方登录凭据，仅供 PassportManager 使用
     */
    fun tempOnlyUsedByPassportManager_updateSso(str: String) = runOnUiThread {
        // Does nothing when no login is stored; otherwise only ssoInfo is replaced with the parsed
        // string, and the update runs on the UI thread.
        val li = store.get().toNullable() ?: return@runOnUiThread
        store.update(Some(li.copy(ssoInfo = SsoInfo.arrayAdapter().parse(str))))
    }

    fun bindSso(): Single<Unit> {
        TODO()
    }

    fun unbindSso(): Single<Unit> {
        TODO()
    }

    fun changePhoneNumber(): Single<Unit> {
        TODO()
    }

}
