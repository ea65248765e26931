/*
 * Runs face-based identity verification on top of the inherited ID-card screen. On create, a
 * positive prediction sends the user straight to MocarIdCardInfoActivity. Otherwise, submitting a
 * name and number first calls the ID-code check, then fetches a liveness license in the same
 * chain. A positive license value leads to the camera permission request, then the liveness
 * screen, whose result is uploaded before MocarDriveIdVerifyActivity opens. Every failure path
 * goes through a stored counter that, from the third failure, offers the web verification page.
 */
package com.bridevo.mocar.mocar.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.bridevo.mocar.R
import com.bridevo.mocar.lib.core.android.app.TitleAction
import com.bridevo.mocar.lib.core.android.defaultPreferenceFn
import com.bridevo.mocar.lib.core.android.property.PreferenceProperty
import com.bridevo.mocar.lib.core.android.res
import com.bridevo.mocar.lib.core.android.rxjava.observeMain
import com.bridevo.mocar.lib.core.android.view.toast
import com.bridevo.mocar.mocar.api.mocarApi
import com.bridevo.mocar.mocar.api.mocarIdVerifyPrediction
import com.bridevo.mocar.net.common.ApiStatusCodeException
import com.bridevo.mocar.passport.activity.IDCardVerifyActivity
import com.bridevo.mocar.ui.showGeneralApiErrorUi
import com.bridevo.mocar.web.BaseWebViewActivity
import com.bridevo.mocar.web.WebPage
import com.megvii.licensemanager.Manager
import com.megvii.livenessdetection.LivenessLicenseManager
import com.megvii.livenesslib.LivenessActivity
import com.megvii.livenesslib.util.ConUtil
import org.zaldafen.kotlinparsergenerator.JsonAdapter

class FaceIdVerifyActivity : IDCardVerifyActivity() {

  override fun onCreate(sis: Bundle?) {
    super.onCreate(sis)
    // When the prediction holds, the activity finishes at once, so none of the face flow below
    // runs.
    if (mocarIdVerifyPrediction()) {
      startActivity(Intent(activity, MocarIdCardInfoActivity::class.java))
      finish()
    }
    else {
      updateFaceIdUi()
    }
  }

  private fun updateFaceIdUi() {
    mVerifyBtn.setText(R.string.mocar_face_verify)
    noIdcardText.text = res.getString(R.string.mocar_face_verify_error)!!
    verifyAgreeHint.visibility = View.VISIBLE
    verifyAgreeHint.text = getString(R.string.mocar_faceid_agree_hint)
    subTitle.text = getString(R.string.mocar_faceid_verify_hint)
  }

  /**
   * Registers the license manager with the authority and requests a license keyed by the device
   * UUID string. It then returns the cached license check, which the caller treats as success only
   * when above zero.
   */
  private fun initFaceId(): Long {
    val authority = Manager(this)
    val licenseManager = LivenessLicenseManager(this)
    authority.registerLicenseManager(licenseManager)
    val uuid = ConUtil.getUUIDString(this)
    authority.takeLicenseFromNetwork(uuid)
    return licenseManager.checkCachedLicense()
  }

  override fun verifyIDCard(idCardName: String, idCardNo: String) {
    // The license is fetched only after the ID-code call succeeds, and its result replaces the API
    // response in the stream.
    beforeDestroy(mocarApi.mocarIdCodeVerify(idCardName, idCardNo).map {
      initFaceId()
    }.observeMain().doOnSubscribe {
      startVerify()
    }.subscribe({
      handleVerifyEnd()
      if (it > 0L) { // face id init success
        requestCameraPermission()
      }
      else {
        // A failed license still counts as a failure, and the retry toast appears only while the
        // count stays below three.
        if (!checkVerifyErrorMoreThan3Times()) {
          toast("请稍后重试")
        }
      }
    }, {
      // Below the threshold, the API message is passed on, or null for errors that are not
      // ApiStatusCodeException. At the threshold, only the progress state is ended because the
      // alert takes over.
      if (checkVerifyErrorMoreThan3Times()) {
        handleVerifyEnd()
      }
      else {
        handleVerifyFailed((it as? ApiStatusCodeException)?.apiMessage)
      }
    }))
  }

  override fun startSubmitIDInfoActivity() {
    gotoVerifyIdWebview()
  }

  private fun gotoVerifyIdWebview() {
    val name = mIDCardNameView.text.toString()
    // Builds the web certification page from the name and number currently typed in the fields,
    // with an empty title.
    startActivity(BaseWebViewActivity.newIntent("", WebPage.mocarUserCertificationOfID(false, name, mIDCardNoView.text.toString())))
    finish()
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
    var hasResult = false
    // Cancels, non-OK results and intents without a delta all fall through to the error handling
    // below.
    if (requestCode == PAGE_INTO_LIVENESS && resultCode == Activity.RESULT_OK && data != null) {
      val bundle = data.extras
      val delta = bundle?.getString("delta")
      val images = bundle?.getSerializable("images") as? Map<String, ByteArray>
      if (delta != null) {
        if (images != null) {
          activity.beforeDestroy(mocarApi.uploadMegliveData(idCardName, idCardNo, delta, images).doOnSubscribe {
            activity.blockingProgressDialog("正在进行人脸识别")
          }.doFinally {
            activity.dismissProgressDialog()
          }.subscribe({
            toast("认证成功")
            finish()
            startActivity(Intent(activity, MocarDriveIdVerifyActivity::class.java))
          }, {
            // The general API error UI is tried first, and the generic liveness error toast is
            // shown only if that UI did not handle the error.
            if (!checkVerifyErrorMoreThan3Times()) {
              if (!showGeneralApiErrorUi(it)) {
                toast(R.string.meglive_error)
              }
            }
          }))
        }
        // Set whenever a delta arrived, whether or not the upload started.
        hasResult = true
      }
    }
    if (requestCode == PAGE_INTO_LIVENESS && !hasResult) {
      if (!checkVerifyErrorMoreThan3Times()) {
        toast(R.string.meglive_error)
      }
    }
  }

  private val PAGE_INTO_LIVENESS = 100

  /**
   * Stored failure count under key "verifyMocarId", starting at 0 and kept across launches;
   * nothing here resets it.
   */
  private val verifyId = PreferenceProperty(defaultPreferenceFn, "verifyMocarId", 0, JsonAdapter.intAdapter)

  /**
   * Each call records one failure. For example, a stored 2 becomes 3, which shows the alert and
   * returns true so the caller skips its own message. The alert's positive action opens the web
   * verification page.
   */
  private fun checkVerifyErrorMoreThan3Times(): Boolean {
    val verifyIdErrorNum = verifyId.get() + 1
    verifyId.update(verifyIdErrorNum)
    if (verifyIdErrorNum >= 3) {
      activity.alert(
              title = "温馨提示",
              message = res.getString(R.string.mocar_verify_error_hint)!!,
              positive = TitleAction("去上传", {
                gotoVerifyIdWebview()
              }),
              negative = TitleAction("取消"))
      return true
    }
    return false
  }
}
