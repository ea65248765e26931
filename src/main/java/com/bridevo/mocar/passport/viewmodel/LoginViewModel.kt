/*
 * Drives a phone-number login screen: it checks a number, requests an SMS or voice verification
 * code, logs in with that code, and runs a resend countdown, reporting every outcome through
 * LiveData that the screen observes. Each request method builds the full number with getMobileNo
 * and checks it with checkPhoneNumber first; a failed check posts to errorLiveData and sends
 * nothing. Each network or timer subscription is handed to beforeCleared. The countdown shares
 * countDownDisposable with cancleCountDown, and isCountDown reads the last CountDownData posted.
 */
package com.bridevo.mocar.passport.viewmodel

import android.arch.lifecycle.MutableLiveData
import android.text.TextUtils
import com.bridevo.mocar.R
import com.bridevo.mocar.api.api
import com.bridevo.mocar.data.CountryEnum
import com.bridevo.mocar.data.LoginInfo
import com.bridevo.mocar.lib.core.android.res
import com.bridevo.mocar.net.common.ApiService
import com.bridevo.mocar.net.common.ApiStatusCodeException
import com.bridevo.utils.AppUtility
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import java.util.concurrent.TimeUnit

class LoginViewModel : BaseViewModel() {

    val verifyCodeLiveData = MutableLiveData<VerifyCodeData>()
    val loginSuccessLiveData = MutableLiveData<LoginInfo>()
    val loginFailedLiveData = MutableLiveData<Throwable>()
    val countDownLiveData = MutableLiveData<CountDownData>()
    val errorLiveData = MutableLiveData<ErrorData>()
    val loadingLiveData = MutableLiveData<LoadingData>()
    val hasPwdLiveData = MutableLiveData<Boolean>()

    /**
     * Holds the latest countdown subscription so cancleCountDown can stop it; each countDown call
     * replaces it.
     */
    private var countDownDisposable: Disposable? = null

    /**
     * A null country returns silently, with no error posted.
     */
    fun getVerifyCode(country: CountryEnum?, phoneNumber: String) {
        country?.let {
            val mobileNo = getMobileNo(country, phoneNumber)
            if (checkPhoneNumber(mobileNo, country.iso)) {
                loadingLiveData.value =
                        LoadingData(progressText = res.getString(R.string.zallerex_getting_verify_code))
                // The boolean passed to verifyCode is the only difference between this call and
                // the voice request, false here and true there.
                val disposable = api.misc.verifyCode(mobileNo, false)
                        .subscribe(Action {
                            verifyCodeSuccess()
                        }, Consumer {
                            verifyCodeFailed(it)
                        })
                beforeCleared(disposable)
            }
        }
    }

    fun getVoiceVerifyCode(country: CountryEnum?, phoneNumber: String) {
        country?.let {
            val mobileNo = getMobileNo(country, phoneNumber)
            if (checkPhoneNumber(mobileNo, country.iso)) {
                // The failure path reuses verifyCodeFailed, so observers receive SMS_VERIFY_CODE
                // with success false even when a voice code was requested.
                loadingLiveData.value = LoadingData()
                val disposable =
                        api.misc.verifyCode(mobileNo, true).subscribe(Action {
                            loadingLiveData.value = LoadingData(false)
                            verifyCodeLiveData.value =
                                    VerifyCodeData(VerifyCodeEnum.VOICE_VERIFY_CODE, true)
                        }, Consumer {
                            verifyCodeFailed(it)
                            // verifyCodeFailed only posts messages for ApiStatusCodeException, so
                            // any other throwable gets the generic service-unavailable text here.
                            if (it !is ApiStatusCodeException) {
                                errorLiveData.value = ErrorData(ErrorEnum.COMMON_ERROR,
                                        res.getString(R.string.service_unavailable))
                            }
                        })
                beforeCleared(disposable)
            }
        }
    }

    fun tryToLogin(
            country: CountryEnum?, phoneNumber: String, verifyCode: String, source: String? = null, unionId: String? = null
    ) {
        country?.let {
            val mobileNo = getMobileNo(country, phoneNumber)
            // The && short-circuits, so the code is checked only after the number passes and at
            // most one validation error is posted.
            if (checkPhoneNumber(mobileNo, country.iso) && checkVerifyCode(verifyCode)) {
                loadingLiveData.value =
                        LoadingData(progressText = res.getString(R.string.zallerex_doing_login))
                val disposable =
                        api.login.verifyCodeLogin(mobileNo, verifyCode, source, unionId).subscribe(Consumer {
                            loginSuccess(it)
                        }, Consumer {
                            // An ApiStatusCodeException carrying code 200 is reported as a bad
                            // verification code, but loginError still runs afterwards, so
                            // errorLiveData receives a second, generic login-failed value right
                            // after it.
                            if (it is ApiStatusCodeException && it.code == 200) {
                                errorLiveData.value = ErrorData(
                                                ErrorEnum.VERIFY_CODE_ERROR,
                                        res.getString(R.string.zallerex_error_invalid_verify_code))
                            }
                            loginError(it)
                        })
                beforeCleared(disposable)
            }
        }
    }

    fun countDown(
            start: Long = 0,
            count: Long = 60,
            initialDelay: Long = 0,
            period: Long = 1,
            unit: TimeUnit = TimeUnit.SECONDS
    ): Disposable? {
        // intervalRange emits count + 1 values from start; with the defaults it emits 0..60, so
        // the label runs "60s" (60 - 0) down to "0s" (60 - 60) before completion posts the resend
        // text. observeOn moves the ticks onto the main thread, where LiveData.value must be set.
        countDownDisposable =
                Flowable.intervalRange(start, count + 1, initialDelay, period, unit).observeOn(
                        AndroidSchedulers.mainThread()).doOnNext {
                    countDownLiveData.value = CountDownData(false, "${count - it}s")
                }.doOnComplete {
                    countDownLiveData.value = CountDownData(true,
                            res.getString(R.string.zallerex_get_verify_code_again))
                }.subscribe()
        countDownDisposable?.let { beforeCleared(it) }
        return countDownDisposable
    }

    fun cancleCountDown() {
        countDownDisposable?.dispose()
        // Flips the flag inside the current value instead of posting a new one, so isCountDown
        // turns false but observers are not notified.
        countDownLiveData.value?.isComplete = true
    }

    /**
     * Returns false when no countdown value has been posted yet.
     */
    fun isCountDown(): Boolean = countDownLiveData.value?.isComplete == false

    /**   -----private-----  **/

    private fun getMobileNo(countryEnum: CountryEnum, phoneNumber: String) =
            if (countryEnum != CountryEnum.China) "${countryEnum.phoneCode}$phoneNumber" else phoneNumber

    /**
     * Emptiness is checked before format so an empty field gets the required-field message instead
     * of the invalid-number one.
     */
    private fun checkPhoneNumber(phoneNumber: String, countryCode: String): Boolean {
        return if (TextUtils.isEmpty(phoneNumber)) {
            errorLiveData.value =
                    ErrorData(ErrorEnum.PHONE_NUM_ERROR, res.getString(R.string.zallerex_error_field_required))
            false
        } else if (!AppUtility.isMobileNumberValid(phoneNumber, countryCode)) {
            errorLiveData.value =
                    ErrorData(ErrorEnum.PHONE_NUM_ERROR, res.getString(R.string.zallerex_error_invalid_mobile_number))
            false
        } else true
    }

    /**
     * Only emptiness is checked here; the server decides whether the code is right.
     */
    private fun checkVerifyCode(verifyCode: String): Boolean {
        return if (TextUtils.isEmpty(verifyCode)) {
            errorLiveData.value = ErrorData(ErrorEnum.VERIFY_CODE_ERROR,
                    res.getString(R.string.zallerex_error_invalid_invitation_code))
            false
        } else true
    }

    private fun verifyCodeFailed(it: Throwable) {
        loadingLiveData.value = LoadingData(false)
        verifyCodeLiveData.value = VerifyCodeData(VerifyCodeEnum.SMS_VERIFY_CODE, false)
        if (it is ApiStatusCodeException) {
            val code = it.code
            val message = it.apiMessage
            // An OK code posts nothing more than the hidden loading and the failed flag set above.
            when (code) {
                ApiService.Code.OK -> {
                }
                ApiService.Code.ERROR_INVALID_MOBILE_NUM -> {
                    errorLiveData.value = ErrorData(
                            ErrorEnum.PHONE_NUM_ERROR, res.getString(R.string.zallerex_error_invalid_mobile_number))
                }
                else -> {
                    // TextUtils.isEmpty is true for null, so the !! is reached only with a
                    // non-null message.
                    if (!TextUtils.isEmpty(message) && message!!.isNotEmpty()) {
                        errorLiveData.value =
                                ErrorData(ErrorEnum.COMMON_ERROR, message)
                    }
                }
            }
        }
    }

    private fun verifyCodeSuccess() {
        loadingLiveData.value = LoadingData(false)
        verifyCodeLiveData.value = VerifyCodeData(VerifyCodeEnum.SMS_VERIFY_CODE, true)
    }

    private fun loginSuccess(it: LoginInfo) {
        loginSuccessLiveData.value = it
    }

    /**
     * Posts the throwable, hides loading, posts the generic error, then clears the cached login
     * info.
     */
    private fun loginError(it: Throwable) {
        loginFailedLiveData.value = it
        loadingLiveData.value = LoadingData(false)
        errorLiveData.value = ErrorData(ErrorEnum.COMMON_ERROR, res.getString(R.string.zallerex_login_fail))
        api.login.clearCachedLoginInfo()
    }

    /**
     * The type defaults to UN_KNOWN, but this class only ever posts SMS_VERIFY_CODE or
     * VOICE_VERIFY_CODE.
     */
    data class VerifyCodeData(var type: VerifyCodeEnum = VerifyCodeEnum.UN_KNOWN, var success: Boolean)

    enum class VerifyCodeEnum {
        UN_KNOWN, VOICE_VERIFY_CODE, SMS_VERIFY_CODE
    }

    /**
     * isComplete is mutable so cancleCountDown can change it in place.
     */
    data class CountDownData(var isComplete: Boolean, var content: String)

    data class LoadingData(var isShow: Boolean = true, var progressText: String? = null)

    data class ErrorData(var type: ErrorEnum = ErrorEnum.UN_KNOWN, var content: String)

    enum class ErrorEnum {
        UN_KNOWN, PHONE_NUM_ERROR, VERIFY_CODE_ERROR, PASSWORD_ERROR, COMMON_ERROR,
    }
}
