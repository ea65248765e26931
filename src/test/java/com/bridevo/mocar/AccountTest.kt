/*
 * Drives the app's account flows end to end under Robolectric. Each test starts at the splash
 * screen, grants its permission prompt and follows into the main tab screen. It then works the
 * login screen, drawer, settings or terms dialog by clicking real views and polling with
 * Driver.waitUntil until background work lands. The server reached through Driver.server issues
 * login codes and holds users, addresses, contracts and sessions, and the tests read it back
 * afterwards. The helpers build on each other: mainScreen, then openLogin, requestCode and signIn
 * (combined in logIn), then openDrawer, then settings and logOut. A test that swaps RxJava's
 * computation scheduler must restore it in finally.
 */
package com.bridevo.mocar

import android.app.Activity
import android.content.DialogInterface
import android.net.Uri
import android.os.Looper
import android.support.v4.widget.DrawerLayout
import android.support.v7.app.AlertDialog
import android.view.Gravity
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.bridevo.mocar.api.api
import com.bridevo.mocar.passport.activity.LoginActivity
import com.bridevo.mocar.setting.SettingAddressActivity
import com.bridevo.mocar.setting.SettingsActivity
import com.bridevo.mocar.splash.SplashActivity
import com.bridevo.mocar.tos.TosDialogFragment
import com.bridevo.mocar.user.UserDetailActivity
import com.bridevo.mocar.web.AndroidWebActivity
import com.bridevo.mocar.web.MyCouponsWebActivity
import com.bridevo.mocar.web.MyTripsWebActivity
import com.bridevo.mocar.web.WebViewIntent
import com.bridevo.utils.AccountManager
import com.bridevo.utils.PreferencesManager
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.util.concurrent.TimeUnit

/** Log in by SMS code, the terms dialog, the drawer, settings and log out, from the start. */
@RunWith(FreshProcessRunner::class)
@Config(application = TestApp::class)
class AccountTest {
    /**
     * A getter rather than a stored value, so the server is read at each use after the app has set
     * it up; Driver.server throws if none is set.
     */
    private val server get() = Driver.server

    /**
     * The splash screen only moves on once its permission prompt is answered, so permissions are
     * granted before waiting for it to start the next activity.
     */
    private fun mainScreen(): MainTabActivity {
        val splash = Driver.start(SplashActivity::class.java)
        Driver.answerPermissions(splash, grant = true)
        // peekNextStartedActivity leaves the intent in place, so the follow below can still
        // consume it and start the main screen.
        Driver.waitUntil("main screen") { shadowOf(splash).peekNextStartedActivity() != null }
        return Driver.follow(splash)
    }

    /**
     * The view's type is inferred from the call site, so naming the wrong class fails with a
     * ClassCastException when the result is used, not here.
     */
    private fun <T : View> Activity.view(id: Int): T = findViewById(id)

    /** The home button while logged out opens the login screen. */
    private fun openLogin(main: MainTabActivity): LoginActivity {
        main.view<View>(R.id.home).performClick()
        return Driver.follow(main)
    }

    /**
     * Returns the code the server recorded for this number, so a test can sign in without knowing
     * how codes are made.
     */
    private fun requestCode(login: LoginActivity, mobile: String): String {
        login.view<EditText>(R.id.et_mobile_number).setText(mobile)
        login.view<View>(R.id.btn_login_verify_code).performClick()
        Driver.waitUntil("the code") { server.lastCode(mobile) != null }
        // The wait above only ends once lastCode is non-null, which is what the !! relies on.
        return server.lastCode(mobile)!!
    }

    /**
     * Does not wait, so callers choose what to wait for: the screen finishing on success or a
     * field error on failure.
     */
    private fun signIn(login: LoginActivity, code: String) {
        login.view<EditText>(R.id.et_login_verify_code).setText(code)
        login.view<View>(R.id.sign_in_button).performClick()
    }

    /** Logs in through the login screen with the code the stand-in issued. */
    private fun logIn(main: MainTabActivity, mobile: String) {
        val login = openLogin(main)
        signIn(login, requestCode(login, mobile))
        // The login screen finishes only when sign-in succeeds; a rejected code leaves it open and
        // this wait times out.
        Driver.waitUntil("login") { login.isFinishing }
    }

    /**
     * The drawer layout wraps the content root, so it is reached as the root's parent rather than
     * by id.
     */
    private fun drawerLayout(main: MainTabActivity) = main.view<View>(R.id.root).parent as DrawerLayout
    /**
     * Child 0 is the content and child 1 the drawer panel, whose visible texts are returned.
     */
    private fun drawerTexts(main: MainTabActivity) = Driver.texts(drawerLayout(main).getChildAt(1))

    /** Taps the home button; the drawer slides open as frames are drawn (Robolectric draws none, so computeScroll stands for them). */
    private fun openDrawer(main: MainTabActivity) {
        main.view<View>(R.id.home).performClick()
        val drawer = drawerLayout(main)
        // Each poll advances the drawer's slide by one computeScroll step until it reports open.
        Driver.waitUntil("the drawer open") { drawer.computeScroll(); drawer.isDrawerOpen(Gravity.START) }
    }


    @Test
    fun newUserLogsInWithTheIssuedCodeAndAWrongCodeGetsItsMessage() {
        val main = mainScreen()
        val login = openLogin(main)
        val getCode = login.view<View>(R.id.btn_login_verify_code)
        val mobile = login.view<EditText>(R.id.et_mobile_number)
        // An 11-digit number enables the get-code button and a 10-digit one disables it again.
        mobile.setText("13912345678")
        assertTrue(getCode.isEnabled)
        mobile.setText("1391234567")
        assertFalse(getCode.isEnabled)
        val code = requestCode(login, "13912345678")
        // Checked right after the code arrives, while the countdown still holds the button
        // disabled.
        assertFalse("counting down", getCode.isEnabled)

        // Chooses a code that can never match the issued one: if the server issued 000000 the test
        // sends 111111, otherwise 000000.
        signIn(login, if (code == "000000") "111111" else "000000")
        val codeField = login.view<EditText>(R.id.et_login_verify_code)
        Driver.waitUntil("wrong-code message") { codeField.error != null }
        assertEquals(login.getString(R.string.zallerex_error_invalid_verify_code), codeField.error.toString())
        // The rejected attempt must not leave a session behind.
        assertFalse(api.login.loggedIn())

        Thread.sleep(1100) // the sign-in button takes one tap a second
        signIn(login, code)
        Driver.waitUntil("login") { login.isFinishing }
        // After success the stored login holds the number, and the expected nickname ends with its
        // last four digits, 5678.
        assertEquals("13912345678", api.login.nullable!!.mobileNo)
        assertEquals("用户5678", PreferencesManager.getInstance().nickName)
        assertNotNull(server.user("13912345678"))
        // The post-login refresh fetches payment info from the server; AccountManager's deposit
        // status is then expected to mirror the same value, 1.
        Driver.waitUntil("the account refreshed after login") { api.wallet.paymentInfo.get().toNullable()?.carShareDeposit?.depositStatus == 1 }
        assertEquals(1, AccountManager.getInstance().mocarDepositStatus)
    }

    @Test
    fun whenTheCountdownEndsTheVoiceCodeLinkGetsAVoiceCode() {
        val clock = TestScheduler() // the countdown's clock
        // From here on, every computation-scheduler timer (the countdown's included) fires only
        // when the test advances this clock, so the seconds shown are exact.
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        try {
            val login = openLogin(mainScreen())
            requestCode(login, "13912345678")
            val getCode = login.view<TextView>(R.id.btn_login_verify_code)
            val voice = login.view<View>(R.id.tv_login_verify_voice)
            // the app's answer starts the countdown; the server's code alone comes before it
            Driver.waitUntil("the countdown's start") { clock.triggerActions(); getCode.text == "60s" }
            // 30 of the 60 seconds pass, so the label shows 30s while both the button and the
            // voice link stay unavailable.
            clock.advanceTimeBy(30, TimeUnit.SECONDS)
            Driver.waitUntil("the countdown") { getCode.text == "30s" }
            assertFalse(getCode.isEnabled || voice.isShown)
            // 31 more seconds make 61 in all, past the 60-second countdown, so it ends and the
            // voice-code link appears.
            clock.advanceTimeBy(31, TimeUnit.SECONDS)
            Driver.waitUntil("the voice-code link") { voice.isShown }
            assertTrue(getCode.isEnabled && getCode.text == login.getString(R.string.zallerex_get_verify_code_again))

            voice.performClick()
            Driver.waitUntil("the voice-code notice") {
                // The notice is found by searching the latest dialog's visible texts for the
                // voice-code message.
                ShadowDialog.getLatestDialog()?.let { login.getString(R.string.zallerex_voice_verify_code_message) in Driver.texts(it.window!!.decorView) } == true
            }
        } finally {
            // Clearing the handler returns the computation scheduler to its default for whatever
            // runs next.
            RxJavaPlugins.setComputationSchedulerHandler(null)
        }
    }

    @Test
    fun aNumberTheServerRejectsGetsTheInvalidNumberMessage() {
        val login = openLogin(mainScreen())
        val mobile = login.view<EditText>(R.id.et_mobile_number)
        mobile.setText("15412345678") // well formed, but no operator's number segment
        login.view<View>(R.id.btn_login_verify_code).performClick()
        Driver.waitUntil("invalid-number message") { mobile.error != null }
        assertEquals(login.getString(R.string.zallerex_error_invalid_mobile_number), mobile.error.toString())
        // A rejected number must not get a code issued on the server.
        assertNull(server.lastCode("15412345678"))
        // Once the error is shown, the get-code button is enabled again rather than left in a
        // countdown.
        assertTrue("the button is enabled again", login.view<View>(R.id.btn_login_verify_code).isEnabled)
    }

    @Test
    fun drawerShowsTheServersFiguresAndItsItemsOpenTheirPages() {
        val main = mainScreen()
        logIn(main, "13800000001")
        openDrawer(main)
        // The drawer's figures come from the server after login, so the test waits for both before
        // reading the texts.
        Driver.waitUntil("drawer figures") { drawerTexts(main).let { "2张" in it && "500元" in it } }
        val texts = drawerTexts(main)
        // The texts are passed as the failure message so a mismatch shows what the drawer held.
        assertTrue(texts.toString(), "张三" in texts && "500元" in texts)

        val opens = mapOf(R.id.user_avatar to UserDetailActivity::class.java, R.id.my_coupon_menu_item_container to MyCouponsWebActivity::class.java,
            R.id.my_trips_menu_item_container to MyTripsWebActivity::class.java, R.id.settings to SettingsActivity::class.java)
        // nextStartedActivity consumes each intent, so every pass sees only the activity its own
        // click started.
        for ((id, cls) in opens) {
            main.view<View>(id).performClick()
            assertEquals(cls.name, shadowOf(main).nextStartedActivity.component!!.className)
        }
        main.view<View>(R.id.fapiao_menu_item_container).performClick()
        // The fapiao item opens a web page, checked by the URL extra rather than by activity
        // class.
        assertTrue(shadowOf(main).nextStartedActivity.getStringExtra(WebViewIntent.KEY_URL)!!.contains("/h5/car_mc_invoice/"))
    }

    @Test
    fun settingsRowsOpenTheirPagesAndLogOutReturnsToLoggedOut() {
        val main = mainScreen()
        logIn(main, "13800000001")
        // The token is kept before logging out so the server's session for it can be checked at
        // the end.
        val token = api.login.nullable!!.authToken
        val settings = settings(main)
        val list = settings.view<ListView>(R.id.settings_listview)
        // Each row is built fresh from the adapter with no recycled view, and its first visible
        // text is taken as the row's label.
        assertEquals(listOf("常用地址", "检查更新", "关于我们", "免责声明"), (0 until list.adapter.count).map {
            Driver.texts(list.adapter.getView(it, null, list)).first()
        })
        // Clicks the row and returns the intent it started, consuming it so the next tap sees only
        // its own.
        fun tap(row: Int) = list.performItemClick(null, row, row.toLong()).let { shadowOf(settings).nextStartedActivity }
        assertEquals(SettingAddressActivity::class.java.name, tap(0).component!!.className)
        // The update row opens a market URI for the app's own package instead of an activity in
        // the app.
        assertEquals("market://details?id=com.bridevo.mocar", tap(1).dataString)
        for ((row, page) in listOf(2 to "/h5/aboutus/", 3 to "/h5/user_terms/")) tap(row).let {
            assertTrue(it.getStringExtra(WebViewIntent.KEY_URL)!!.contains(page))
            // The about and terms rows are resolved through the package manager to check that
            // their intents reach AndroidWebActivity.
            assertEquals(AndroidWebActivity::class.java.name, settings.packageManager.resolveActivity(it, 0)!!.activityInfo.name)
        }

        logOut(settings)
        assertFalse(api.login.loggedIn())
        assertTrue("prefs cleared", PreferencesManager.getInstance().nickName.isNullOrEmpty())
        // After logout the drawer is closed and locked, so only the home button acts, and it now
        // opens login.
        assertFalse(drawerLayout(main).isDrawerOpen(Gravity.START))
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawerLayout(main).getDrawerLockMode(Gravity.START))
        main.view<View>(R.id.home).performClick()
        assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        // Ending the session on the server is checked through the token saved before logout.
        assertNull("the server ended the session", server.sessionUser(token))
    }

    @Test
    fun afterALogOutTheNextUserSeesOnlyTheirOwnCommonAddresses() {
        val main = mainScreen()
        // Opens the first settings row, follows into the address screen and returns its list's
        // visible texts.
        fun addresses(settings: SettingsActivity): List<String> {
            settings.view<ListView>(R.id.settings_listview).performItemClick(null, 0, 0)
            return Driver.texts(Driver.follow<SettingAddressActivity>(settings).view<ListView>(R.id.address_list))
        }
        // Gives the first user two addresses on the server before login, at positions 1 and 2 with
        // the same coordinates.
        server.user("13800000001")!!.addresses += listOf(1 to "上海人民广场", 2 to "中关村软件园").map { (position, title) ->
            mapOf("title" to title, "content" to title, "position" to position, "lat" to 31.23, "lng" to 121.47)
        }
        logIn(main, "13800000001")
        val settings = settings(main)
        // Each fixed label is followed by the address stored at its position: position 1 fills the
        // first slot and position 2 the second.
        assertEquals(listOf("家", "上海人民广场", "公司", "中关村软件园"), addresses(settings))
        logOut(settings)
        logIn(main, "13800000003") // no common addresses on the server
        // The next user has no addresses, so both slots show the placeholder; any of the first
        // user's titles here would mean state survived the logout.
        assertEquals(listOf("家", "点击设置", "公司", "点击设置"), addresses(settings(main)))
    }

    /**
     * The settings entry sits in the drawer, so the drawer is opened before the entry is clicked.
     */
    private fun settings(main: MainTabActivity): SettingsActivity {
        openDrawer(main)
        main.view<View>(R.id.settings).performClick()
        return Driver.follow(main)
    }

    private fun logOut(settings: SettingsActivity) {
        // Logging out needs a confirmation dialog, so the latest dialog's positive button is
        // clicked before waiting for settings to finish.
        settings.view<View>(R.id.logout_button).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        Driver.waitUntil("logged out") { settings.isFinishing }
    }

    @Test
    fun termsDialogAppearsWhenTheServerAsksAndClosingAcceptsIt() {
        val main = mainScreen()
        logIn(main, "13800000002") // accepted an older contract
        // The dialog shows up only after login, once the server reports an older accepted
        // contract.
        Driver.waitUntil("terms dialog") { main.supportFragmentManager.fragments.any { it is TosDialogFragment } }
        val tos = main.supportFragmentManager.fragments.filterIsInstance<TosDialogFragment>().single()
        // The dialog loads the terms page from the server's base URL.
        assertTrue(tos.url.startsWith(server.baseUrl + "/h5/user_terms/"))
        val web = tos.view!!.findViewById<WebView>(R.id.dialog_web)
        val image = object : WebResourceRequest { // a missing image on the page neither reloads it nor closes the dialog
            override fun getUrl() = Uri.parse(server.baseUrl + "/h5/user_terms/zh/logo.png")
            override fun isForMainFrame() = false
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        // Three failed image loads are sent for a sub-resource; the dialog must not reload or
        // close on any of them.
        repeat(3) { web.webViewClient.onReceivedHttpError(web, image, WebResourceResponse("image/png", null, 404, "Not Found", null, null)) }
        // One second of looper time lets any delayed reload or close run before the dialog is
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS)
        assertTrue(tos.isAdded)

        server.acceptContract("13800000002") // the page's "agree" request, then its bridge call:
        // The bridge URL is handed to the web client as the page would navigate; its close action
        // dismisses the dialog.
        web.webViewClient.shouldOverrideUrlLoading(web, "xinte://bridge/close?callback=cb1&data=%7B%7D")
        Driver.waitUntil("dialog closed") { main.supportFragmentManager.fragments.none { it is TosDialogFragment } }
        // After closing, no pending terms state remains.
        assertNull(api.tos.get().toNullable())

        var checked = false
        // Asking the server again after acceptance must not bring the dialog back.
        api.tos.update().subscribe { checked = true }
        Driver.waitUntil("terms checked again") { checked }
        assertTrue(main.supportFragmentManager.fragments.none { it is TosDialogFragment })
    }
}
