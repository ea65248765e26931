/*
 * Lets the user photograph a driving licence and upload it through mocarApi for verification, with
 * a persisted failure counter that redirects to a web certification page. A tap on driveId goes
 * through the permission dispatcher to openCamera, which asks the ImagePicker configured in
 * setUpImagePicker for a photo. The result comes back in onActivityResult, and takePicture stores
 * it in imagePath, shows a preview and enables the submit button. Submitting compresses and
 * uploads that file. Success closes the screen, while each failure feeds
 * checkVerifyErrorMoreThan3Times.
 */
package com.bridevo.mocar.mocar.ui

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bridevo.mocar.R
import com.bridevo.mocar.app.ToolbarConfig
import com.bridevo.mocar.app.XinteActivity
import com.bridevo.mocar.app.noShowTitleToolbarConfig
import com.bridevo.mocar.lib.core.android.defaultPreferenceFn
import com.bridevo.mocar.lib.core.android.res
import com.bridevo.mocar.lib.core.android.app.TitleAction
import com.bridevo.mocar.lib.core.android.property.PreferenceProperty
import com.bridevo.mocar.lib.core.android.os.postOnUiThread
import com.bridevo.mocar.lib.core.android.view.toast
import com.bridevo.mocar.mocar.api.mocarApi
import com.bridevo.mocar.ui.showGeneralApiErrorUi
import com.bridevo.mocar.web.BaseWebViewActivity
import com.bridevo.mocar.web.WebPage
import com.bridevo.utils.Utility
import com.zallerex.mobikeapp.imagepicker.ImagePicker
import com.zallerex.mobikeapp.imagepicker.loader.GlideImageLoader
import org.zaldafen.kotlinparsergenerator.JsonAdapter
import permissions.dispatcher.NeedsPermission
import permissions.dispatcher.OnPermissionDenied
import permissions.dispatcher.RuntimePermissions
import java.io.File

@RuntimePermissions
class MocarDriveIdVerifyActivity : XinteActivity() {
    /**
     * Passed to takePicture and matched in onActivityResult to recognise the camera's result.
     */
    val REQUEST_CODE_TAKE = 1001

    private lateinit var imagePicker: ImagePicker
    /**
     * Assigned only in takePicture after a photo returns, and read by the submit handler.
     */
    private lateinit var imagePath: String
    /**
     * Gives lambdas and listeners the activity itself as a context.
     */
    private val mActivity get() = this
    // view look-ups of mocar_drive_id_verify_activity (in place of kotlinx.android.synthetic)
    private val textDrivingHint get() = findViewById<TextView>(R.id.textDrivingHint)
    /**
     * Each of these getters runs findViewById on every access, so they only find views after
     * setContentView.
     */
    private val driveId get() = findViewById<View>(R.id.driveId)
    private val errorHint get() = findViewById<View>(R.id.errorHint)
    private val submitDrivingIdButton get() = findViewById<View>(R.id.submitDrivingIdButton)
    private val imgDrivingCamera get() = findViewById<View>(R.id.imgDrivingCamera)
    private val imgDrivingId get() = findViewById<ImageView>(R.id.imgDrivingId)

    override fun onCreate(sis: Bundle?) {
        super.onCreate(sis)
        // Must come before initView, whose view getters depend on this layout.
        setContentView(R.layout.mocar_drive_id_verify_activity)
        initView()
    }

    override fun getToolbarConfig(): ToolbarConfig {
        return noShowTitleToolbarConfig
    }

    fun initView() {
        // The hint string resource is rendered as HTML markup.
        textDrivingHint.text = Html.fromHtml(getString(R.string.mocar_driving_id_hint))
        setUpImagePicker()
        // Camera access goes through the generated permission check instead of calling openCamera
        // directly.
        driveId.setOnClickListener { openCameraWithPermissionCheck() }

        errorHint.setOnClickListener {
            gotoVerifyDriverLisenceWebview()
        }

        submitDrivingIdButton.setOnClickListener {
            // Uploads a compressed copy written to the returned path, not the original photo.
            val path = Utility.compressImageData(mActivity, imagePath)
            val file = File(path)
            mocarApi
                    .uploadDriveIdPhoto(file)
                    .doOnSubscribe {
                        // A blocking dialog is shown while the upload is in flight, and doFinally
                        // removes it whether the call succeeds or fails.
                        mActivity.blockingProgressDialog("驾驶证信息读取中")
                    }
                    .doFinally {
                        mActivity.dismissProgressDialog()
                    }
                    .subscribe({
                        toast("验证成功")
                        // Closes the screen through postOnUiThread with an argument of 3, after
                        // the success toast.
                        postOnUiThread({ finish() }, 3)
                    }, {
                        // The failure counter is bumped first. On the third failure the alert
                        // replaces any other error UI. Otherwise showGeneralApiErrorUi gets the
                        // error, and the toast appears only if it returns false.
                        if (!checkVerifyErrorMoreThan3Times()) {
                            if (!showGeneralApiErrorUi(it)) {
                                toast("驾驶证识别失败，请重试")
                            }
                        }
                    })
        }
    }


    // 去上传驾驶证图片
    private fun gotoVerifyDriverLisenceWebview() {
        // Opens the licence certification web page and finishes this screen.
        startActivity(BaseWebViewActivity.newIntent("", WebPage.mocarUserCertificationOfDL()))
        finish()
    }

    private fun setUpImagePicker() {
        imagePicker = ImagePicker.getInstance()
        // Sets up the picker for a single uncropped image, with Glide loading the preview.
        imagePicker.apply {
            imageLoader = GlideImageLoader()
            isShowCamera = true
            isCrop = false
            isMultiMode = false
            isSaveRectangle = false
        }
    }

    override fun onCameraPermissionGot() {
        // Does the same as openCamera when the base class reports camera permission granted.
        if (!imagePicker.takePicture(mActivity, REQUEST_CODE_TAKE)) toast(R.string.open_camera_error)
    }

    @NeedsPermission(
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE)
    /**
     * Called only once camera and both storage permissions are held.
     */
    fun openCamera() {
        if (!imagePicker.takePicture(mActivity, REQUEST_CODE_TAKE)) toast(R.string.open_camera_error)
    }

    @OnPermissionDenied(
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE)
    fun denyCamera() {
        toast(R.string.camera_permission_hint_text_1)
    }


    override fun onCameraPermissionDenied() {
        toast(R.string.camera_permission_hint_text_1)
    }

    override fun onCameraPermissionNeverAskAgain() {
        toast(R.string.camera_permission_hint_text_1)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Hands the result to the dispatcher's two-argument overload, which calls openCamera or
        // denyCamera.
        onRequestPermissionsResult(requestCode, grantResults)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // Any result other than RESULT_OK leaves the screen unchanged.
            REQUEST_CODE_TAKE -> if (resultCode == RESULT_OK) {
                takePicture()
            }
        }
    }


    private fun takePicture() {
        // Adds the photo to the gallery before it is checked for null.
        ImagePicker.galleryAddPic(this@MocarDriveIdVerifyActivity, imagePicker.takeImageFile)
        if (imagePicker.takeImageFile != null) {
            // The submit button becomes usable only once imagePath holds a photo.
            submitDrivingIdButton.isEnabled = true
            imagePath = imagePicker.takeImageFile
            imgDrivingCamera.visibility = View.GONE

            imagePicker.imageLoader.displayImage(
                    mActivity,
                    imagePicker.takeImageFile,
                    imgDrivingId
            )
        } else {
            toast(R.string.image_not_found)
        }
    }

    /**
     * Persisted failure count stored under "verifyMocarDriverId", defaulting to 0, so it is kept
     * across launches.
     */
    private val verifyDriverId = PreferenceProperty(
            defaultPreferenceFn,
            "verifyMocarDriverId",
            0,
            JsonAdapter.intAdapter)

    /**
     * 检查 验证次数不能超过3次
     */
    internal fun checkVerifyErrorMoreThan3Times(): Boolean {
        // Example: a stored value of 2 becomes 3, which is saved, shows the alert and returns
        // true. A stored 0 becomes 1 and returns false.
        val errorNum = verifyDriverId.get() + 1
        verifyDriverId.update(errorNum)
        if (errorNum >= 3) {
            // The first action leads to the web certification page, and the second only dismisses
            // the alert.
            mActivity.alert("温馨提示", res.getString(R.string.mocar_verify_error_hint)!!,
                    TitleAction("去上传", { gotoVerifyDriverLisenceWebview() }),
                    TitleAction("取消")
            )
            return true
        }
        return false
    }
}
