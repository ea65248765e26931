/*
 * Runs an identity check that combines a face liveness scan with a server upload, and falls back
 * to a web page after repeated failures. initView fetches a liveness license on a background
 * thread and enables the verify button once a license is cached. The button asks for camera
 * permission and then launches LivenessActivity. Its result is handled in onActivityResult, which
 * uploads the scan data. Each failed step calls checkVerifyErrorMoreThan3Times, which updates a
 * failure counter stored in preferences and offers the web page alternative.
 */
package com.bridevo.mocar.mocar.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import com.bridevo.mocar.R
import com.bridevo.mocar.app.ToolbarConfig
import com.bridevo.mocar.app.XinteActivity
import com.bridevo.mocar.app.noShowTitleToolbarConfig
import com.bridevo.mocar.lib.core.android.defaultPreferenceFn
import com.bridevo.mocar.lib.core.android.os.postOnUiThread
import com.bridevo.mocar.lib.core.android.property.PreferenceProperty
import com.bridevo.mocar.lib.core.android.view.toast
import com.bridevo.mocar.lib.core.android.res
import com.bridevo.mocar.lib.core.android.app.TitleAction
import com.bridevo.mocar.mocar.api.mocarApi
import com.bridevo.mocar.ui.showGeneralApiErrorUi
import com.bridevo.mocar.web.BaseWebViewActivity
import com.bridevo.mocar.web.WebPage
import com.bridevo.utils.PassportManager
import com.megvii.licensemanager.Manager
import com.megvii.livenessdetection.LivenessLicenseManager
import com.megvii.livenesslib.LivenessActivity
import com.megvii.livenesslib.util.ConUtil
import org.zaldafen.kotlinparsergenerator.JsonAdapter

class MocarIdCardInfoActivity : XinteActivity() {
    
    /**
     * Request code that onActivityResult matches to tell the liveness scan result apart from other
     * results.
     */
    val PAGE_INTO_LIVENESS = 100
    
    /**
     * Number of failed attempts, kept in default preferences under "verifyMocarId" so it survives
     * restarts; it starts at 0.
     */
    private val verifyId = PreferenceProperty(defaultPreferenceFn, "verifyMocarId", 0, JsonAdapter.intAdapter)
    
    override fun onCreate(sis: Bundle?) {
        super.onCreate(sis)
        setContentView(R.layout.mocar_id_info_activity)
        initView()
    }
    
    override fun getToolbarConfig(): ToolbarConfig
        = noShowTitleToolbarConfig
    
    fun initView() {
        val textUserName = findViewById<TextView>(R.id.textUserName)
        textUserName.text = PassportManager.getInstance().getUserName(activity)
        
        // Fetches the liveness license off the main thread; the verify button is enabled once a license is cached
        Thread(Runnable {
            val manager = Manager(this@MocarIdCardInfoActivity)
            val mLicenseManager = LivenessLicenseManager(this@MocarIdCardInfoActivity)
            manager.registerLicenseManager(mLicenseManager)
            val uuid = ConUtil.getUUIDString(this@MocarIdCardInfoActivity)
            manager.takeLicenseFromNetwork(uuid)
            // A positive value means a license is cached; otherwise the missed license counts as a
            // failed attempt, called from this background thread.
            if (mLicenseManager.checkCachedLicense() > 0) {
                postOnUiThread(Runnable {
                    findViewById<Button>(R.id.idcard_verify_button).isEnabled = true
                }, 0)
            }else {
                checkVerifyErrorMoreThan3Times()
            }
        }).start()
        findViewById<Button>(R.id.idcard_verify_button).setOnClickListener {
            requestCameraPermission()
        }
        findViewById<TextView>(R.id.errorHint).setOnClickListener {
            gotoVerifyIdWebview()
        }
    }
    
    /**
     * Sends the name shown on screen to the certification web page and closes this screen so Back
     * does not return here.
     */
    fun gotoVerifyIdWebview() {
        val userName = findViewById<TextView>(R.id.textUserName).text.toString()
        startActivity(BaseWebViewActivity.newIntent("", WebPage.mocarUserCertificationOfID(true, userName, "")))
        finish()
    }
    
    /**
     * LivenessActivity is started only after camera permission is granted; both denial callbacks
     * just show the same hint.
     */
    override fun onCameraPermissionGot() {
        startActivityForResult(Intent(this, LivenessActivity::class.java), PAGE_INTO_LIVENESS)
    }
    
    override fun onCameraPermissionDenied() {
        toast(R.string.camera_permission_hint_text_1)
    }
    
    override fun onCameraPermissionNeverAskAgain() {
        toast(R.string.camera_permission_hint_text_1)
    }
    
    /**
     * An attempt counts as a failure here unless this is the liveness request code, the result is
     * OK, and a "delta" string is present. Upload failures are counted later, in the
     * subscription's error callback.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        var success = false
        if (requestCode == PAGE_INTO_LIVENESS && resultCode == Activity.RESULT_OK && data != null) {
            val bundle = data.extras
            val delta = bundle?.getString("delta")
            @Suppress("UNCHECKED_CAST") val images = bundle?.getSerializable("images") as? Map<String, ByteArray>
            // Without "delta" the upload is skipped, and success stays false so the failure path
            // below runs.
            if (delta != null) {
                if (images != null) {
                    activity.beforeDestroy(
                        mocarApi.uploadMegliveData(
                            findViewById<TextView>(R.id.textUserName).text.toString(), findViewById<TextView>(
                                R.id.textIdCode).text.toString(), delta, images)
                            .doOnSubscribe { activity.blockingProgressDialog("正在进行人脸识别") }
                            .doFinally { activity.dismissProgressDialog() }
                            .subscribe({
                                // On success this screen closes and the next verification step,
                                // MocarDriveIdVerifyActivity, opens.
                                toast("认证成功")
                                finish()
                                startActivity(
                                    Intent(activity, MocarDriveIdVerifyActivity::class.java))
                            }, {
                                // The empty branches form a priority chain: the threshold alert
                                // wins, then the generic API error UI, and only then the fallback
                                // toast. The first call also adds one to the stored counter.
                                if (checkVerifyErrorMoreThan3Times())
                                else if (showGeneralApiErrorUi(it))
                                else toast(R.string.meglive_error)
                            })
                    )
                }
                // Set once a delta exists, so the check below does not count this attempt a second
                // time.
                success = true
            }
        }
        if (!success && !checkVerifyErrorMoreThan3Times()) {
            toast(R.string.meglive_error)
        }
    }
    
    /**
     * Adds one to the stored count and returns true once it reaches 3. For example, a stored 2
     * becomes 3, which shows the alert and returns true; a stored 1 becomes 2 and returns false.
     */
    fun checkVerifyErrorMoreThan3Times() : Boolean {
        val verifyIdErrorNum = verifyId.get() + 1
        verifyId.update(verifyIdErrorNum)
        if (verifyIdErrorNum >= 3) {
            // Posted to the UI thread because this method can be called from the license thread in
            // initView.
            postOnUiThread(Runnable {
                activity.alert("温馨提示", res.getString(R.string.mocar_verify_error_hint)!!, TitleAction("去上传", {
                    gotoVerifyIdWebview()
                }), TitleAction("取消"))
            }, 0)
            return true
        }
        return false
    }
    
}
