/*
 * Runs face-based identity verification. Once the server accepts the ID card name and number, it
 * fetches a liveness license, asks for camera permission and opens the liveness capture screen. It
 * then uploads the captured delta and images and sends the outcome to a web status page, which is
 * read back in handleWebState. All failure paths share one persisted counter through
 * checkVerifyErrorMoreThan3Times, and the third failure offers a document upload instead of
 * another retry.
 */
package com.bridevo.mocar.passport.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.LocalBroadcastManager
import android.text.TextUtils
import android.view.View
import com.bridevo.mocar.R
import com.bridevo.mocar.api.verificationApi
import com.bridevo.mocar.data.AuthenticationState
import com.bridevo.mocar.data.VerificationCode
import com.bridevo.mocar.data.VerifyType
import com.bridevo.mocar.lib.core.android.res
import com.bridevo.mocar.lib.core.android.app.TitleAction
import com.bridevo.mocar.lib.core.android.rxjava.observeMain
import com.bridevo.mocar.lib.core.android.view.toast
import com.bridevo.mocar.net.common.ApiStatusCodeException
import com.bridevo.mocar.ui.showGeneralApiErrorUi
import com.bridevo.mocar.web.VerifyStateWebActivity
import com.bridevo.utils.AccountManager
import com.megvii.licensemanager.Manager
import com.megvii.livenessdetection.LivenessLicenseManager
import com.megvii.livenesslib.LivenessActivity
import com.megvii.livenesslib.util.ConUtil

class BikeFaceIdActivity : IDCardVerifyActivity() {
    /**
     * Request code for the liveness capture screen; onActivityResult uses it to send the returned
     * images and delta to handleFaceResult.
     */
    private val PAGE_INTO_LIVENESS = 100
    /**
     * Request code for the verification status web page, whose OK result goes to handleWebState.
     */
    private val WEBVIEW_STATE = 112


    /**
     * These defaults stay in place when the launching intent has no "occur_type" extra; occurType
     * is returned by getOccurType and is also sent with the face upload.
     */
    private var occurType = "NONE"
    private var cardName = ""
    private var cardNo = ""
    override fun onCreate(sis: Bundle?) {
        super.onCreate(sis)
        // The card name and number extras are read only when occur_type is present; otherwise the
        // fields open empty for the user to fill in.
        if (!intent.getStringExtra("occur_type").isNullOrEmpty()) {
            occurType = intent.getStringExtra("occur_type")
            cardName = intent.getStringExtra("card_name")
            cardNo = intent.getStringExtra("card_number")
        }
        updateFaceIdUi()
    }

    private fun updateFaceIdUi() {
        mVerifyBtn.setText(R.string.zallerex_face_verify)
        verifyAgreeHint.visibility = View.VISIBLE
        verifyAgreeHint.text = getString(R.string.zallerex_faceid_agree_hint)
        subTitle.text = getString(R.string.zallerex_faceid_verify_hint)

        title.text = res.getString(R.string.zallerex_face_id_name)!!
        tvHint.visibility = View.VISIBLE
        idcardName.setText(cardName)
        // Puts the cursor after the prefilled name.
        idcardName.setSelection(cardName.length)

        idcardNum.setText(cardNo)
    }

    //必须在拍摄之前初始化
    private fun initFaceId(): Long {
        // Registers the license manager with Manager, fetches a license for this device's UUID and
        // returns the cached-license check code; verifyIDCard treats a positive code as usable and
        // any other value as a failure.
        val manager = Manager(this)
        val licenseManager = LivenessLicenseManager(this)
        manager.registerLicenseManager(licenseManager)
        val uuid = ConUtil.getUUIDString(this)

        manager.takeLicenseFromNetwork(uuid)
        val checkcode = licenseManager.checkCachedLicense()
        return checkcode
    }

    /**
     * The license is fetched only after the card check emits, because initFaceId runs inside map;
     * its check code becomes the value the subscriber receives.
     */
    override fun verifyIDCard(idCardName: String, idCardNo: String) {
        val ob = verificationApi
            .bikeIdCodeVerify(idCardName, idCardNo)
            .map {
                initFaceId()
            }

        val d = ob.observeMain()
            .doOnSubscribe {
                startVerify()
            }
            .subscribe({
                handleVerifyEnd()
                // A positive code moves on to the permission request, whose callbacks open
                // capture. Otherwise one failure is counted, and the toast appears only while the
                // count is below three, because at three the alert takes its place.
                if (it > 0) {
                    requestCameraPermission()
                } else {
                    if (!checkVerifyErrorMoreThan3Times()) toast(res.getString(R.string.zallerex_retry_later)!!)
                }
            }, {
                // An error is counted first. At three or more, only the alert and handleVerifyEnd
                // run; below three, handleVerifyFailed gets the server message, or null when the
                // error is not an ApiStatusCodeException.
                if (checkVerifyErrorMoreThan3Times()) {
                    handleVerifyEnd()
                } else {
                    handleVerifyFailed((it as? ApiStatusCodeException)?.apiMessage)
                }
            })

        beforeDestroy(d)
    }

    override fun getOccurType(): String {
        return occurType
    }

    override fun onCameraPermissionGot() {
        startActivityForResult(Intent(this, LivenessActivity::class.java), PAGE_INTO_LIVENESS)
    }

    override fun onCameraPermissionDenied() {
        toast(R.string.camera_permission_hint_text_1)
    }

    override fun onCameraPermissionNeverAskAgain() {
        toast(R.string.camera_permission_hint_text_1)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results that are not OK from either screen are ignored, so backing out of capture
        // neither counts a failure nor shows a toast.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                PAGE_INTO_LIVENESS -> handleFaceResult(data)
                WEBVIEW_STATE -> handleWebState(data)
            }
        }
    }

    private fun handleFaceResult(data: Intent?) {
        // flag is set only when capture returned a delta; without one, a failure is counted at the
        // end.
        var flag = false
        if (data != null) {
            val bundle = data.extras
            val delta = bundle?.getString("delta")
            var images: Map<String, ByteArray>? = null
            if (bundle != null) {
                val temp = bundle.getSerializable("images")
                if (temp != null) {
                    // The images extra must be a serializable map of names to bytes; any other
                    // type becomes null and no upload is made.
                    images = temp as? Map<String, ByteArray>
                }
            }
            if (delta != null) {
                if (images != null) {
                    // The upload uses the inherited idCardName and idCardNo, not the cardName and
                    // cardNo fields read from the intent.
                    val ob = verificationApi
                        .uploadFaceData(occurType, idCardName, idCardNo, delta, images)
                        .doOnSubscribe {
                            // The blocking dialog opens on subscribe and is dismissed in
                            // doFinally, so it closes after both success and error.
                            activity.blockingProgressDialog(res.getString(R.string.zallerex_face_verifying)!!)
                        }
                        .doFinally {
                            activity.dismissProgressDialog()
                        }
                    val d = ob.subscribe({
                        // Null data means success without login. SucceedNeedLogin opens the status
                        // page and also clears the stored account. Any other code only shows a
                        // non-empty message.
                        if (it.data == null) {
                            goToWebState(AuthenticationState.SucceedWithoutLogin)
                        } else {
                            when (it.data) {
                                VerificationCode.SucceedNeedLogin.value -> {
                                    goToWebState(AuthenticationState.SucceedNeedLogin)
                                    AccountManager.getInstance().clear()
                                }
                                else -> {
                                    if (it.message.isNotEmpty()) toast(it.message)
                                }
                            }
                        }
                    }, {
                        if (it is ApiStatusCodeException) {
                            // FaceError counts a failure and shows a toast below three.
                            // ServiceCheck opens the status page as ServiceChecking, and
                            // ManualSubmit opens it as Error. Any other code shows its message and
                            // counts a failure only when that message is non-empty.
                            when (it.code) {
                                VerificationCode.FaceError.value -> {
                                    if (!checkVerifyErrorMoreThan3Times()) toast(R.string.meglive_error)
                                }
                                VerificationCode.ServiceCheck.value -> goToWebState(AuthenticationState.ServiceChecking)
                                VerificationCode.ManualSubmit.value -> goToWebState(AuthenticationState.Error)
                                else -> {
                                    if (!it.message.isNullOrEmpty()) {
                                        toast(it.message)
                                        checkVerifyErrorMoreThan3Times()
                                    }
                                }
                            }
                        } else {
                            // Errors that are not API status errors go to the general handler and
                            // do not add to the failure count.
                            showGeneralApiErrorUi(it)
                        }
                    })

                    activity.beforeDestroy(d)
                }
                flag = true
            }
        }

        if (!flag) {
            if (!checkVerifyErrorMoreThan3Times()) toast(R.string.meglive_error)
        }
    }

    private fun handleWebState(data: Intent?) {
        data?.let {
            val state = it.getStringExtra("state")
            if (state.isNullOrEmpty() || TextUtils.equals(AuthenticationState.Error.value.toString(), state)) {
                // 错误状态或返回，可以继续验证

            } else {
                // 成功状态
                val intent = Intent("com.zallerex.faceId")
                // Any state other than empty or Error counts as success: listeners in this process
                // get a local broadcast, then this screen closes.
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
                finish()
            }
        }
    }

    /**
     * 累计一次认证失败，达到3次时提示上传证件
     * @return true:已达3次 false：不足3次
     */
    internal fun checkVerifyErrorMoreThan3Times(): Boolean {
        // The count is stored through verifyIdSp, so failures add up across calls and nothing here
        // resets them. For example, a stored 2 becomes 3, shows the alert and returns true, while
        // a stored 0 becomes 1 and returns false. After three, every later failure shows the alert
        // again.
        val count = verifyIdSp.get() + 1
        verifyIdSp.update(count)
        if (count >= 3) {
            activity.alert(
                title = res.getString(R.string.zallerex_hint_dialog_sweet)!!,
                message = res.getString(R.string.zallerex_verify_error_hint)!!,
                positive = TitleAction(text = res.getString(R.string.zallerex_go_upload)!!, handler = {
                    startSubmitIDInfoActivity()
                }),
                negative = TitleAction(text = R.string.cancel)
            )
            return true
        }
        return false
    }

    internal fun goToWebState(state: AuthenticationState) {
        // Sends the state's numeric value as a string along with the face-verify type; the page's
        // result comes back under WEBVIEW_STATE.
        startActivityForResult(
            VerifyStateWebActivity.newIntent(this, state.value.toString(), VerifyType.FaceVerify.value),
            WEBVIEW_STATE)
    }

}
