/*
 * Robolectric tests that walk the account-state flows through the real screens and API client
 * against a local HTTP test server reached as Driver.server. Each test seeds a user's numeric
 * state with ensureUser, logs in, opens the main screen and checks what the UI shows or starts:
 * status bar texts, toasts, dialogs and started activities. The helpers play the user and outside
 * apps: logIn replays the login calls, home handles the first launch through the splash screen,
 * takePhoto acts as the camera, and shownAfter turns what appeared after a tap into one searchable
 * string.
 */
package com.bridevo.mocar

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.bridevo.mocar.api.api
import com.bridevo.mocar.lib.core.android.app.androidApp
import com.bridevo.mocar.lib.core.android.defaultPreferenceFn
import com.bridevo.mocar.mocar.ui.FaceIdVerifyActivity
import com.bridevo.mocar.mocar.ui.MocarDriveIdVerifyActivity
import com.bridevo.mocar.mocar.ui.MocarIdCardInfoActivity
import com.bridevo.mocar.splash.SplashActivity
import com.zallerex.mobikeapp.imagepicker.ImagePicker
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import standin.chineseId
import java.io.File
import java.net.HttpURLConnection
import java.net.URL

/** Home alerts, ID check with the Megvii licence, driving licence upload. */
@RunWith(FreshProcessRunner::class)
@Config(application = TestApp::class)
class AccountStateTest {
    private val server get() = Driver.server

    @Test
    fun eachAccountStateShowsItsBarAndItsActionTakesOverUseCar() {
        val mobile = "13900000011"
        // Runs setUp, opens the main screen, waits for the bar texts, taps the use-car button and
        // waits until what appeared after the tap contains effect; on timeout it rethrows with
        // what was shown instead.
        fun check(bar: List<String>, effect: String, setUp: () -> Unit = {}) {
            setUp()
            val main = home()
            // Empties the queue so shownAfter sees only what the tap below starts.
            while (shadowOf(main).nextStartedActivity != null) Unit // started activities are recorded app-wide
            Driver.waitUntil("bar $bar") { barTexts(main) == bar }
            val before = ShadowDialog.getLatestDialog()
            main.findViewById<View>(R.id.bottom_card_unlock).performClick()
            runCatching { Driver.waitUntil("$effect after use car") { shownAfter(main, before)?.contains(effect) == true } }
                .onFailure { throw AssertionError("$effect not in ${shownAfter(main, before)}") }
        }
        // The steps depend on order: the user stays logged in and each setUp moves the server
        // state, from 2 (ID check missing) through 8 (deposit refund), each giving one bar and one
        // effect, such as a page URL carrying errsource=iden for state 3.
        check(listOf("登录后即可用车", "登录"), "passport.activity.LoginActivity")
        logIn(mobile, 2)
        check(listOf("尚未完成身份认证，无法用车", "去认证"), "mocar.ui.FaceIdVerifyActivity")
        check(listOf("身份证认证失败，无法用车", "重新认证"), "errsource=iden") { server.ensureUser(mobile, 3) }
        check(listOf("尚未上传驾驶证，无法用车", "上传"), "mocar.ui.MocarDriveIdVerifyActivity") { server.ensureUser(mobile, 4) }
        check(listOf("驾驶证审核未通过，无法用车", "重新上传"), "errsource=drive") { server.ensureUser(mobile, 5) }
        check(listOf("证件信息审核中，审核通过后即可用车"), "24小时内告知您审核结果") { server.ensureUser(mobile, 6) }
        check(listOf("尚未缴纳保证金，无法用车", "交保证金"), "PayCashierDesk") { server.ensureUser(mobile, 7) }
        check(listOf("押金退款中，无法用车"), "7个工作日内") { server.ensureUser(mobile, 8) }
        // A token for direct calls that put the user into order states the test does not drive
        // through screens.
        val token = server.login(mobile)
        // State 1 plus a booking of car c5 gives the ongoing-order bar; the use-car tap then shows
        // the unfinished-order text.
        check(listOf("您有一个进行中的订单", "查看"), "当前有未完成订单") {
            server.ensureUser(mobile, 1)
            post("/api/mocar/booking/create", token, "carId" to "c5")
        }
        // Starting an order, advancing the server clock by 10 and ending it leaves the trip
        // unpaid, which replaces the booking bar.
        check(listOf("您有一个待支付的订单", "去支付"), "当前有未支付订单") {
            post("/api/mocar/order/createOrderAndPoll", token)
            server.advanceTime(10)
            post("/api/mocar/order/lockAndEndOrderAndPoll", token)
        }
        // the bar's own button opens the unpaid order's detail
        val main = home()
        Driver.waitUntil("unpaid bar") { barTexts(main).firstOrNull() == "您有一个待支付的订单" }
        main.findViewById<View>(R.id.action).performClick()
        assertEquals("com.bridevo.mocar.mocar.ui.MocarDetailActivity", shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test
    fun idCheckThenTheLicenceIsRefusedAndTheThirdFailureOffersTheManualUpload() {
        val mobile = "13900000012"
        logIn(mobile, 2)
        val main = home()
        Driver.waitUntil("ID bar") { barTexts(main) == listOf("尚未完成身份认证，无法用车", "去认证") }
        main.findViewById<View>(R.id.action).performClick()
        val verify: FaceIdVerifyActivity = Driver.follow(main)
        // The same number must come back as the server's pending ID and in the manual-upload URL.
        val number = chineseId("11010119880808123")
        verify.findViewById<EditText>(R.id.idcard_name).setText("赵六")
        verify.findViewById<EditText>(R.id.idcard_num).setText(number)
        // The first two presses each end in exactly one generic retry toast, so the toast count
        // equals the attempt.
        for (attempt in 1..2) {
            verify.findViewById<View>(R.id.verify_btn).performClick()
            Driver.waitUntil("licence refused ($attempt)") { ShadowToast.shownToastCount() == attempt }
            assertEquals("请稍后重试", ShadowToast.getTextOfLatestToast())
        }
        // the server checked the pair; the refused licence never let the liveness screen start
        assertEquals(number, server.user(mobile)!!.pendingIdNumber)
        // State stays 2, the unverified-ID state of the first bar.
        assertEquals(2, server.user(mobile)!!.state)
        assertNull(shadowOf(verify).nextStartedActivity)
        // The third press shows a dialog instead of a toast, so the count stays 2.
        verify.findViewById<View>(R.id.verify_btn).performClick()
        Driver.waitUntil("manual upload offered") { dialogTexts(ShadowDialog.getLatestDialog()).contains("去上传") }
        assertEquals(2, ShadowToast.shownToastCount())
        click(ShadowDialog.getLatestDialog(), "去上传")
        val page = shownAfter(verify, null)!!
        // The manual page is the IDAuth route of the server's h5 page with idcard set to the
        // number, and the verify screen closes after opening it.
        assertTrue(page, page.contains(server.baseUrl + "/h5/user_auth/zh/index.html#/IDAuth?") && page.contains("idcard=$number"))
        assertTrue(verify.isFinishing)
    }

    @Test
    fun idCheckRefusedByTheServerShowsItsMessageAndKeepsNoPair() {
        val mobile = "13900000013"
        logIn(mobile, 2)
        home()
        val verify = Driver.start(FaceIdVerifyActivity::class.java)
        // A one-character name the server refuses; its message is shown as the toast.
        verify.findViewById<EditText>(R.id.idcard_name).setText("赵")
        verify.findViewById<EditText>(R.id.idcard_num).setText(chineseId("11010119880808123"))
        verify.findViewById<View>(R.id.verify_btn).performClick()
        Driver.waitUntil("server's refusal") { ShadowToast.getTextOfLatestToast() == "姓名格式不正确" }
        assertNull(server.user(mobile)!!.pendingIdNumber)
        assertTrue(verify.findViewById<View>(R.id.verify_btn).isEnabled)
    }

    @Test
    fun withRegistrationProgressZeroTheCardInfoScreenCountsTheRefusedLicence() {
        // a registered user the server now asks to verify: the card info screen instead of the face check
        logIn("13800000001", 1)
        server.ensureUser("13800000001", 2)
        val main = home()
        Driver.waitUntil("ID bar") { barTexts(main) == listOf("尚未完成身份认证，无法用车", "去认证") }
        main.findViewById<View>(R.id.action).performClick()
        // For this user the face check screen only forwards: it finishes and starts the card info
        // screen.
        val forward: FaceIdVerifyActivity = Driver.follow(main)
        assertTrue(forward.isFinishing)
        val info: MocarIdCardInfoActivity = Driver.follow(forward)
        // verifyMocarId in the default preferences counts licence refusals; 1 is this first one.
        Driver.waitUntil("licence refusal counted") { prefInt("verifyMocarId") == 1 }
        assertFalse(info.findViewById<View>(R.id.idcard_verify_button).isEnabled)
    }

    @Test
    fun licencePhotoUploadMovesTheUserToReviewing() {
        val mobile = "13800000003"
        logIn(mobile, 4)
        val main = home()
        Driver.waitUntil("licence bar") { barTexts(main) == listOf("尚未上传驾驶证，无法用车", "上传") }
        main.findViewById<View>(R.id.action).performClick()
        val upload: MocarDriveIdVerifyActivity = Driver.follow(main)
        takePhoto(upload)
        upload.findViewById<View>(R.id.submitDrivingIdButton).performClick()
        // A successful upload moves the server user to 6, the reviewing state, and stores the
        // file.
        Driver.waitUntil("upload") { ShadowToast.getTextOfLatestToast() == "验证成功" }
        assertEquals(6, server.user(mobile)!!.state)
        assertTrue(server.user(mobile)!!.licenseFile != null)
        Driver.waitUntil("closed") { upload.isFinishing }
        val back = home()
        Driver.waitUntil("reviewing bar") { barTexts(back) == listOf("证件信息审核中，审核通过后即可用车") }
    }

    @Test
    fun licenceUploadRefusedThreeTimesOffersTheManualPage() {
        // the ID is not verified yet, so the server refuses the licence
        logIn("13900000014", 2)
        home()
        val upload = Driver.start(MocarDriveIdVerifyActivity::class.java)
        // The first tap with the camera permission refused shows only the hint toast.
        upload.findViewById<View>(R.id.driveId).performClick()
        Driver.answerPermissions(upload, grant = false)
        Driver.waitUntil("camera refused") { ShadowToast.getTextOfLatestToast() == upload.getString(R.string.camera_permission_hint_text_1) }
        takePhoto(upload)
        for (attempt in 1..2) {
            // Counted before each press, since earlier toasts such as the camera hint are still
            // recorded.
            val toasts = ShadowToast.shownToastCount()
            upload.findViewById<View>(R.id.submitDrivingIdButton).performClick()
            Driver.waitUntil("refusal ($attempt)") { ShadowToast.shownToastCount() > toasts }
            assertEquals("请先完成身份认证", ShadowToast.getTextOfLatestToast())
        }
        // Third refusal: the dialog offering the manual DLAuth page replaces the toast.
        upload.findViewById<View>(R.id.submitDrivingIdButton).performClick()
        Driver.waitUntil("manual page offered") { dialogTexts(ShadowDialog.getLatestDialog()).contains("去上传") }
        click(ShadowDialog.getLatestDialog(), "去上传")
        assertTrue(shownAfter(upload, null)!!.contains(server.baseUrl + "/h5/user_auth/zh/index.html#/DLAuth?"))
        assertTrue(upload.isFinishing)
    }

    // ---- helpers ----

    /** Logs in as the login screen does: an SMS code from the stand-in, the app's login call, then what
     *  LoginActivity.handleLoginResult stores. */
    private fun logIn(mobile: String, state: Int) {
        // The user's state and contract acceptance are set on the server before any call, so login
        // starts from them.
        server.ensureUser(mobile, state)
        server.acceptContract(mobile)
        var sent = false
        api.misc.verifyCode(mobile).subscribe { sent = true }
        Driver.waitUntil("SMS code") { sent }
        var done = false
        // lastCode is the SMS code the server issued for this mobile just above.
        api.login.verifyCodeLogin(mobile, server.lastCode(mobile)!!).subscribe { _ -> done = true }
        Driver.waitUntil("login") { done }
        api.login.loginConfirm(true)
    }

    /** The main screen, reached from the launcher the first time. */
    private fun home(): MainTabActivity {
        // No config yet means this is the first launch in the process: start the splash screen,
        // grant its permissions and follow the main screen it starts; later calls start the main
        // screen directly.
        if (api.config.get() == null) {
            val splash = Driver.start(SplashActivity::class.java)
            Driver.answerPermissions(splash, grant = true)
            Driver.waitUntil("main screen") { shadowOf(splash).peekNextStartedActivity() != null }
            return Driver.follow(splash)
        }
        return Driver.start(MainTabActivity::class.java)
    }

    private fun barTexts(main: Activity) = Driver.texts(main.findViewById(R.id.viewStatusBarParent))

    /** What the screen showed since [before]: the activity it started (class, data, extras) or a new dialog. */
    private fun shownAfter(activity: Activity, before: Dialog?): String? {
        // A pending started activity wins over dialogs, and peek leaves it queued for
        // Driver.follow. The string is the component class, the data URI and each extra's value,
        // joined by spaces.
        shadowOf(activity).peekNextStartedActivity()?.let { i ->
            return (listOfNotNull(i.component?.className, i.dataString) + (i.extras?.keySet()?.map { "${i.extras!!.get(it)}" } ?: emptyList())).joinToString(" ")
        }
        // Only a dialog other than before that is still showing counts.
        val d = ShadowDialog.getLatestDialog()?.takeIf { it !== before && it.isShowing } ?: return null
        return d.javaClass.name + " " + dialogTexts(d).joinToString(" ")
    }

    private fun dialogTexts(d: Dialog?) = d?.window?.decorView?.let { Driver.texts(it) } ?: emptyList()

    private fun click(d: Dialog, text: String) {
        // Depth-first search for a TextView whose text equals text exactly; the !! below fails the
        // test when none is found.
        fun find(v: View): View? = if (v is TextView && v.text.toString() == text) v
            else (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        find(d.window!!.decorView)!!.performClick()
        Driver.waitUntil("after $text") { true }
    }

    /** Grants the camera permission and acts as the camera app: writes a photo where the app asked for it. */
    private fun takePhoto(upload: MocarDriveIdVerifyActivity) {
        // Makes ACTION_IMAGE_CAPTURE resolve to an activity in the test package manager.
        shadowOf(Driver.app.packageManager).addResolveInfoForIntent(Intent(MediaStore.ACTION_IMAGE_CAPTURE), ResolveInfo().apply {
            activityInfo = android.content.pm.ActivityInfo().apply { packageName = "camera"; name = "camera.Capture" }
        })
        upload.findViewById<View>(R.id.driveId).performClick()
        // Grants the camera permission the tap asked for; the app then starts the capture for a
        // result.
        Driver.answerPermissions(upload, grant = true)
        val camera = shadowOf(upload).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.action)
        // Writes a real 1600x1000 JPEG at the path ImagePicker kept for the capture, as the camera
        // app would.
        File(ImagePicker.getInstance().takeImageFile).outputStream().use {
            Bitmap.createBitmap(1600, 1000, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it)
        }
        shadowOf(upload).receiveResult(camera.intent, Activity.RESULT_OK, null)
        assertTrue(upload.findViewById<View>(R.id.submitDrivingIdButton).isEnabled)
    }

    private fun prefInt(key: String) = androidApp.getSharedPreferences(defaultPreferenceFn, 0).getString(key, "0")!!.toInt()

    /** A request to the stand-in as the app would send it for this user (booking, trip) where the path is not this test's. */
    private fun post(path: String, token: String, vararg params: Pair<String, String>) {
        // Calls the server directly with HttpURLConnection, outside the app's API client, sending
        // the token in the accesstoken header.
        val c = URL(server.baseUrl + path).openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        c.setRequestProperty("accesstoken", token)
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
        c.outputStream.use { it.write(params.joinToString("&") { "${it.first}=${it.second}" }.toByteArray()) }
        val body = c.inputStream.readBytes().toString(Charsets.UTF_8)
        // The response must report code 0; the body is the failure message.
        assertTrue(body, body.contains("\"code\":0"))
    }
}
