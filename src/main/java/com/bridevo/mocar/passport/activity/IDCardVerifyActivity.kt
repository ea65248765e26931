package com.bridevo.mocar.passport.activity

import android.app.Activity
import android.os.Bundle
import android.widget.EditText
import android.widget.TextView
import com.bridevo.mocar.R
import com.bridevo.mocar.api.verificationApi
import com.bridevo.mocar.app.XinteActivity
import com.bridevo.mocar.lib.core.android.defaultPreferenceFn
import com.bridevo.mocar.lib.core.android.property.PreferenceProperty
import com.bridevo.mocar.lib.core.android.rxjava.observeMain
import com.bridevo.mocar.lib.core.android.view.toast
import com.bridevo.mocar.net.common.ApiStatusCodeException
import com.bridevo.mocar.web.BaseWebViewActivity
import com.bridevo.mocar.web.WebPage
import com.bridevo.utils.PassportManager
import org.zaldafen.kotlinparsergenerator.JsonAdapter

/**
 * ID card verification: the user types name and ID number; the number is checked locally
 * (PassportManager.validate), then [verifyIDCard] checks the pair with the server. Subclasses
 * change the texts and follow the check with face verification.
 */
open class IDCardVerifyActivity : XinteActivity() {

    val mVerifyBtn: TextView get() = findViewById(R.id.verify_btn)
    val noIdcardText: TextView get() = findViewById(R.id.no_idcard_text)
    val verifyAgreeHint: TextView get() = findViewById(R.id.verify_agree_hint)
    val subTitle: TextView get() = findViewById(R.id.sub_title)
    // getTitle() is the Activity's own title, so this view's getter has another JVM name.
    @get:JvmName("getTitleView")
    val title: TextView get() = findViewById(R.id.title)
    val tvHint: TextView get() = findViewById(R.id.tv_hint)
    val idcardName: EditText get() = findViewById(R.id.idcard_name)
    val idcardNum: EditText get() = findViewById(R.id.idcard_num)
    val mIDCardNameView: EditText get() = idcardName
    val mIDCardNoView: EditText get() = idcardNum

    val idCardName: String get() = idcardName.text.toString().trim()
    val idCardNo: String get() = idcardNum.text.toString().trim()

    /** Failed verifications so far; subclasses offer the manual upload from the third on. */
    val verifyIdSp = PreferenceProperty(defaultPreferenceFn, "verifyId", 0, JsonAdapter.intAdapter)

    override fun onCreate(sis: Bundle?) {
        super.onCreate(sis)
        setContentView(R.layout.activity_idcard_verify)
        mVerifyBtn.setOnClickListener { onVerifyClicked() }
        noIdcardText.setOnClickListener { startSubmitIDInfoActivity() }
    }

    private fun onVerifyClicked() {
        idcardName.error = null
        idcardNum.error = null
        if (idCardName.isEmpty()) {
            idcardName.error = getString(R.string.zallerex_error_field_required)
            idcardName.requestFocus()
        } else if (!PassportManager.getInstance().validate(idCardNo.toUpperCase())) {
            idcardNum.error = getString(R.string.zallerex_error_invalid_idcard_number)
            idcardNum.requestFocus()
        } else {
            verifyIDCard(idCardName, idCardNo.toUpperCase())
        }
    }

    /** Checks the name and number pair with the server; on success the screen closes with RESULT_OK. */
    open fun verifyIDCard(idCardName: String, idCardNo: String) {
        beforeDestroy(verificationApi.bikeIdCodeVerify(idCardName, idCardNo).observeMain()
                .doOnSubscribe { startVerify() }
                .subscribe({
                    handleVerifyEnd()
                    setResult(Activity.RESULT_OK)
                    finish()
                }, {
                    handleVerifyFailed((it as? ApiStatusCodeException)?.apiMessage)
                }))
    }

    open fun getOccurType(): String = "NONE"

    fun startVerify() {
        mVerifyBtn.isEnabled = false
        blockingProgressDialog()
    }

    fun handleVerifyEnd() {
        dismissProgressDialog()
        mVerifyBtn.isEnabled = true
    }

    fun handleVerifyFailed(message: String?) {
        handleVerifyEnd()
        if (message.isNullOrEmpty()) toast(R.string.zallerex_retry_later) else toast(message)
    }

    /** Manual route: the certification page, where the user uploads photos of the ID card. */
    open fun startSubmitIDInfoActivity() {
        startActivity(BaseWebViewActivity.newIntent("", WebPage.mocarUserCertificationOfID(true, idCardName, idCardNo)))
        finish()
    }
}
