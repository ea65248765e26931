package com.bridevo.mocar

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.net.http.SslCertificate
import android.net.http.SslError
import android.support.v7.app.AlertDialog
import android.webkit.SslErrorHandler
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import com.bridevo.mocar.api.api
import com.bridevo.mocar.bridge.input.PortalOutput
import com.bridevo.mocar.data.LoginInfo
import com.bridevo.mocar.linkdispatch.WxCommunicationData
import com.bridevo.mocar.linkdispatch.WxMessageData
import com.bridevo.mocar.linkdispatch.WxModelMsgType
import com.bridevo.mocar.linkdispatch.ZallerexActionDispose
import com.bridevo.mocar.mocar.api.mocarApi
import com.bridevo.mocar.mocar.model.MocarEvaluateData
import com.bridevo.mocar.mocar.ui.evaluate.EvaluateDialog
import com.bridevo.mocar.pay.PayCashierDesk
import com.bridevo.mocar.passport.activity.LoginActivity
import com.bridevo.mocar.setting.UserMenuSet
import com.bridevo.mocar.splash.SplashActivity
import com.bridevo.mocar.web.AndroidWebActivity
import com.bridevo.mocar.web.BaseWebViewActivity
import com.bridevo.mocar.web.MyTripsWebActivity
import com.bridevo.mocar.web.VerifyStateWebActivity
import com.bridevo.mocar.web.WebDialogFragment
import com.bridevo.mocar.web.WebPage
import com.bridevo.mocar.web.WebViewIntent
import com.google.gson.Gson
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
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
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWebView
import java.net.URLEncoder

/** In-app web pages, the JS bridge as a page calls it, and deep links. */
@RunWith(FreshProcessRunner::class)
@Config(application = TestApp::class)
class WebPagesTest {

    @Test
    fun webScreenOpenedByIntentLoadsItsUrlAndTitle() {
        // The main screen is reached first so the splash flow has run before any web screen opens.
        // `main` is kept to check at the end that it is not finished by the web screen's back
        // handling.
        val main = mainScreen()
        val web: AndroidWebActivity = open(BaseWebViewActivity.newIntent("关于我们", WebPage.aboutUs()))
        // Only the prefix is compared, because query parameters follow the `?`. The URL is also
        // the assertion message, so a mismatch prints what was actually loaded.
        assertTrue(page(web).lastLoadedUrl, page(web).lastLoadedUrl.startsWith(Driver.server.baseUrl + "/h5/aboutus/zh/index.html?"))
        assertTrue(Driver.texts(web.window.decorView).contains("关于我们"))
        // newIntent asks for close on back even when the page has its own history
        page(web).pushEntryToHistory("${Driver.server.baseUrl}/h5/aboutus/zh/more.html")
        page(web).pushEntryToHistory("${Driver.server.baseUrl}/h5/aboutus/zh/index.html")
        // Two history entries exist, so `canGoBack` would be true, yet back still finishes the
        // screen.
        web.onBackPressed()
        assertTrue(web.isFinishing)
        // a builder intent asking for back-in-page goes back in the page's history instead
        val back: AndroidWebActivity = open(WebViewIntent.fromBuilder(WebPage.aboutUs(), "").naviBack().build())
        page(back).pushEntryToHistory("${Driver.server.baseUrl}/h5/aboutus/zh/more.html")
        page(back).pushEntryToHistory("${Driver.server.baseUrl}/h5/aboutus/zh/index.html")
        back.onBackPressed()
        assertFalse(back.isFinishing)
        // Exactly one `goBack` call is expected, and the activity stays open.
        assertEquals(1, page(back).goBackInvocations)
        assertFalse(main.isFinishing)
    }

    @Test
    fun aPageWhoseCertificateFailsIsNotLoadedEvenWhenTheUserTapsContinue() {
        mainScreen()
        val web: AndroidWebActivity = open(BaseWebViewActivity.newIntent("关于我们", WebPage.aboutUs()))
        var answer = ""
        val handler = object : SslErrorHandler() {
            override fun proceed() { answer = "proceed" }
            override fun cancel() { answer = "cancel" }
        }
        // A fake handler records whether the activity calls `proceed` or `cancel`. The certificate
        // is null, and the failing URL is the page's own loaded URL.
        page(web).webViewClient.onReceivedSslError(webView(web), handler, SslError(SslError.SSL_UNTRUSTED, null as SslCertificate?, page(web).lastLoadedUrl))
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Idling the main looper runs whatever the dialog's click posted before `answer` is read.
        org.robolectric.shadows.ShadowLooper.idleMainLooper()
        // The positive button was tapped, yet the handler got `cancel`, so the page never proceeds
        // past the certificate error.
        assertEquals("cancel", answer)
    }

    @Test
    fun tripsAndVerifyStateScreensOpenTheirPages() {
        val main = mainScreen()
        val login = logIn("13800000001")
        // Started by class directly rather than through `open`, with the tab argument "2" that
        // must appear as the `tab` query parameter.
        val trips = Driver.start(MyTripsWebActivity::class.java, MyTripsWebActivity.newIntent(main, "2"))
        val url = Uri.parse(page(trips).lastLoadedUrl)
        assertEquals("/h5/track/zh/index.html", url.path)
        // The logged-in user's id is put into the URL, so `logIn` must run before the screen
        // starts.
        assertEquals(login.userId, url.getQueryParameter("userId"))
        assertEquals("2", url.getQueryParameter("tab"))

        val verify = Driver.start(VerifyStateWebActivity::class.java, VerifyStateWebActivity.newIntent(main, "3", "face"))
        assertEquals("3", Uri.parse(page(verify).lastLoadedUrl).getQueryParameter("certificationstate"))
        // Back on this screen sets `RESULT_OK` and returns the certification state it was opened
        // with in the `state` extra.
        verify.onBackPressed()
        assertEquals(Activity.RESULT_OK, shadowOf(verify).resultCode)
        assertEquals("3", shadowOf(verify).resultIntent.getStringExtra("state"))
    }

    @Test
    fun appmetaAnswersFromTheAppsState() {
        mainScreen()
        val web: AndroidWebActivity = open(BaseWebViewActivity.newIntent("", WebPage.aboutUs()))
        // The object the activity registered under the name `appmeta` is fetched from the shadow,
        // the same object the page's JavaScript would see.
        val meta = page(web).getJavascriptInterface("appmeta")
        // Each getter is called by reflection, by its no-argument method name, and stringified.
        // Booleans and numbers are therefore compared as text, e.g. `false` becomes "false".
        fun get(name: String) = meta.javaClass.getMethod(name).invoke(meta).toString()
        assertEquals("false", get("login"))
        // While logged out, the access token reads as an empty string rather than null.
        assertEquals("", get("accesstoken"))
        assertEquals(TestApp.HOME_LAT.toString(), get("lat"))
        assertEquals(TestApp.HOME_LNG.toString(), get("lng"))
        // The country code comes from the API config loaded during startup, so that config must
        // already be present.
        assertEquals(api.config.get()!!.country!!.id.toString(), get("countrycode"))
        assertEquals("1", get("os"))
        val login = logIn("13800000001")
        assertEquals("true", get("login"))
        assertEquals(login.userId, get("userid"))
        assertEquals(login.authToken, get("accesstoken"))
        assertEquals("13800000001", get("mobileNo"))
    }

    @Test
    fun fileInputGetsThePickedFileAfterThePermission() {
        mainScreen()
        val web: AndroidWebActivity = open(BaseWebViewActivity.newIntent("", WebPage.aboutUs()))
        var picked: Array<Uri>? = null
        val callback = ValueCallback<Array<Uri>> { picked = it }
        // The chrome client's file chooser is called directly with a fixed image-only, single-file
        // parameter set.
        page(web).webChromeClient.onShowFileChooser(webView(web), callback, ImageParams)
        // The chooser intent is only started after the permission request is answered with a
        // grant.
        Driver.answerPermissions(web, grant = true)
        val chooser = shadowOf(web).nextStartedActivityForResult
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.action)
        val image = Uri.parse("content://media/external/images/media/7")
        // A content URI returned as the intent's data reaches the callback as a one-element array.
        shadowOf(web).receiveResult(chooser.intent, Activity.RESULT_OK, Intent().setData(image))
        assertEquals(listOf(image), picked?.toList())
    }

    @Test
    fun eachPortalReachesItsHandlerAndRepliesToThePage() {
        mainScreen()
        val web: AndroidWebActivity = open(BaseWebViewActivity.newIntent("", WebPage.aboutUs()))

        // logged out: the user env says so, photo needs a login, login starts the login screen and answers after it
        assertFalse(Gson().fromJson(call(web, "env.user").data, Map::class.java)["login"] as Boolean)
        // The photo portal refuses while logged out with `ERROR_UNLOGIN`, before looking at
        // `mode`.
        assertEquals(PortalOutput.Code.ERROR_UNLOGIN, call(web, "photo", "{\"mode\":1}").code)
        // Callback "5" is not answered yet; the reply only arrives after the login screen returns.
        navigate(web, bridge("login", "5"))
        val toLogin = shadowOf(web).nextStartedActivityForResult
        assertEquals(LoginActivity::class.java.name, toLogin.intent.component!!.className)
        val login = logIn("13800000001")
        // the login screen finishes without setting a result
        shadowOf(web).receiveResult(toLogin.intent, Activity.RESULT_CANCELED, null)
        assertEquals("{\"login\":true}", reply(web, "5").data)

        val user = Gson().fromJson(call(web, "env.user").data, Map::class.java)
        assertEquals(login.userId, user["userid"])
        assertEquals("1", Gson().fromJson(call(web, "env.platform").data, Map::class.java)["os"])
        assertEquals(TestApp.HOME_LAT.toString(), Gson().fromJson(call(web, "env.all").data, Map::class.java)["lat"])
        navigate(web, bridge("env.location", "6"))
        // Reverse geocoding answers asynchronously, so the test waits until the evaluated
        // JavaScript mentions "[6]", the index inside `window.xinteCallbacks[6](`.
        Driver.waitUntil("reverse geocode") { page(web).lastEvaluatedJavascript?.contains("[6]") == true }
        val address = Gson().fromJson(reply(web, "6").data, Map::class.java)["address"] as String
        assertTrue(address.isNotEmpty())

        // open: an http(s) link opens a web screen on it
        assertEquals(PortalOutput.Code.OK, call(web, "open", "{\"link\":\"${Driver.server.baseUrl}/h5/helps/zh/index.html\",\"title\":\"帮助\"}").code)
        // `nextStartedActivity` is kept as `opened` and is reused at the end to open a second web
        // screen.
        val opened = shadowOf(web).nextStartedActivity
        assertEquals("${Driver.server.baseUrl}/h5/helps/zh/index.html", opened.getStringExtra(WebViewIntent.KEY_URL))
        assertEquals("帮助", opened.getStringExtra(WebViewIntent.KEY_TITLE))

        // menu.add shows the page's menu item, a tap replies; menu.remove replies at once
        navigate(web, bridge("menu.add", "7", "{\"title\":\"分享\"}"))
        // The page's item is the first entry of the options menu.
        val item = shadowOf(web).optionsMenu.getItem(0)
        assertEquals("分享", item.title)
        // Tapping the item answers callback "7" again, with msg "click", so one menu callback can
        // be answered more than once.
        shadowOf(web).clickMenuItem(item.itemId)
        assertEquals("click", reply(web, "7").msg)
        assertEquals(PortalOutput.Code.OK, call(web, "menu.remove").code)

        // listen.navi takes the back key
        navigate(web, bridge("listen.navi", "8", "{\"override\":true}"))
        // With `override` true, back is reported to the page as "back" on callback "8" and does
        // not finish the activity.
        web.onBackPressed()
        assertEquals("back", reply(web, "8").msg)
        assertFalse(web.isFinishing)

        // photo from the album, once read access is granted
        navigate(web, bridge("photo", "14", "{\"mode\":2}"))
        Driver.answerPermissions(web, grant = true)
        // Album mode (2) starts an `ACTION_PICK` intent once read permission is granted.
        val album = shadowOf(web).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, album.intent.action)
        // A 4×4 bitmap is returned in the `data` extra. The reply is a JPEG data URL, so the image
        // is re-encoded as base64.
        val bitmap = android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888)
        shadowOf(web).receiveResult(album.intent, Activity.RESULT_OK, Intent().putExtra("data", bitmap))
        assertTrue(reply(web, "14").data!!.startsWith("data:image/jpeg;base64,"))

        // in-web pay: the page's WeChat pay needs WeChat, which this device lacks
        navigate(web, bridge("pay", "12", "{\"paySource\":2,\"payType\":1,\"productType\":\"card\",\"returnUrl\":\"${Driver.server.baseUrl}/h5/pay/done\",\"amount\":100,\"cashierDeskTitle\":\"月卡\"}"))
        // The channel check happens before any payment request, and its only visible result here
        // is the toast.
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast())

        // The data is a JSON string literal, so the quotes are part of the payload. The clipboard
        // receives the text without them.
        navigate(web, bridge("clipboard", "9", "\"ZX-2024\""))
        assertEquals("ZX-2024", (web.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text)

        // bad input gets the codes PortalOutput defines, one reply each
        assertEquals(PortalOutput.Code.ERROR_ILLEGAL_FORMAT, call(web, "menu.add", "{title").code)
        // Malformed JSON in `data` gives `ERROR_ILLEGAL_FORMAT`. A `mode` outside the known values
        // parses but gives `ERROR_ILLEGAL_DATA`, and an unknown portal name gives
        // `ERROR_UNDEFINED`.
        assertEquals(PortalOutput.Code.ERROR_ILLEGAL_FORMAT, call(web, "listen.navi", "[1").code)
        assertEquals(PortalOutput.Code.ERROR_ILLEGAL_DATA, call(web, "photo", "{\"mode\":9}").code)
        assertEquals(PortalOutput.Code.ERROR_UNDEFINED, call(web, "no.such.portal").code)

        navigate(web, bridge("logout", "10"))
        // Logout completes asynchronously, so the test waits on the login API's state rather than
        // on a reply.
        Driver.waitUntil("logged out") { !api.login.loggedIn() }
        navigate(web, bridge("close", "11"))
        assertTrue(web.isFinishing)
        // The first screen is finishing, so the intent captured from the `open` portal is started
        // as a fresh screen to test `finish`.
        val other: AndroidWebActivity = open(opened)
        navigate(other, bridge("finish", "13"))
        assertTrue(other.isFinishing)
    }

    @Test
    fun aPagesDepositPayEndsItsWaitAndOnWeChatsAnswerLoadsItsReturnUrl() {
        mainScreen()
        logIn("13800000002") // deposit due
        var payId = ""
        // The deposit payment id is created through the API before the page is opened, because the
        // pay portal below needs a `payId`.
        mocarApi.depositeCreateDepositAndReturnPayId().subscribe({ payId = it.payId }, {}) // as the page asks the server
        Driver.waitUntil("the deposit's payment") { payId.isNotEmpty() }
        val web: AndroidWebActivity = open(BaseWebViewActivity.newIntent("", WebPage.aboutUs()))
        val done = "${Driver.server.baseUrl}/h5/foregift/done"
        navigate(web, bridge("pay", "30", "{\"paySource\":2,\"payType\":699,\"payId\":\"$payId\",\"returnUrl\":\"$done\",\"amount\":50000,\"cashierDeskTitle\":\"保证金\"}"))
        // The wait shows as a dialog holding the `loading_toast_view` view, and `waiting()` is
        // true while such a dialog is showing.
        fun waiting() = ShadowDialog.getShownDialogs().any { it.isShowing && it.findViewById<android.view.View>(R.id.loading_toast_view) != null }
        // signed, then refused by the channel: WeChat is not installed
        Driver.waitUntil("the wait ended") { Driver.server.payment(payId)!!.signed == 1 && !waiting() }
        // The server marks the payment paid before the WeChat answer arrives. The return URL must
        // be loaded once that answer is delivered, and the wait dialog must stay closed.
        Driver.server.markPaid(payId)
        Driver.weChatAnswers(0)
        assertEquals(done, page(web).lastLoadedUrl)
        assertFalse(waiting())
    }

    @Test
    fun theInvoicePagesBackLoadsThePreviousPageAndAtTheFirstClosesTheScreen() {
        val main = mainScreen()
        // The screen is opened from the intent that `UserMenuSet.mcFapiao` builds, resolved like
        // any other intent.
        val web: AndroidWebActivity = open(UserMenuSet.mcFapiao(main).intent)
        // Page loads are simulated through the client's started/finished callbacks, so the
        // activity records its own history rather than the shadow's.
        fun pageLoads(url: String) = page(web).webViewClient.run { onPageStarted(webView(web), url, null); onPageFinished(webView(web), url) }
        val track = "${Driver.server.baseUrl}/h5/track/zh/index.html"
        pageLoads(track)
        pageLoads("${Driver.server.baseUrl}/h5/car_cost_detail/zh/index.html?orderId=O1")
        // The first back loads the track URL again instead of calling `goBack`, and the screen
        // stays open.
        web.onBackPressed()
        assertEquals(track, page(web).lastLoadedUrl)
        assertFalse(web.isFinishing)
        // With the track page loaded again, the screen is at its first page, so back now closes
        // it.
        pageLoads(track)
        web.onBackPressed()
        assertTrue(web.isFinishing)
    }

    @Test
    fun dialogsPassTheirPagesBridgeCallsAndReply() {
        val main = mainScreen()
        // the generic web dialog (terms of service): open replies through the dialog's own web view
        val fragment = WebDialogFragment.newInstance(WebPage.aboutUs())
        fragment.show(main.supportFragmentManager, "web")
        // Idling lets the fragment transaction commit so that its view exists.
        org.robolectric.shadows.ShadowLooper.idleMainLooper()
        val dialogWeb = fragment.view!!.findViewById<WebView>(R.id.dialog_web)
        navigate(dialogWeb, bridge("open", "21", "{\"link\":\"${Driver.server.baseUrl}/h5/helps/zh/index.html\"}"))
        assertEquals(PortalOutput.Code.OK, reply(dialogWeb, "21").code)
        // The web screen is started from `main`, the dialog's host, and resolves to
        // `AndroidWebActivity`.
        assertEquals(AndroidWebActivity::class.java.name, resolve(shadowOf(main).nextStartedActivity))
        navigate(dialogWeb, bridge("close", "22"))
        // The close portal removes the fragment itself, so no fragment with the tag "web" remains.
        assertNull(main.supportFragmentManager.findFragmentByTag("web"))

        // the cashier desk: the page's env call is answered, its pay choice reaches the listener
        var chosen = 0
        val desk = PayCashierDesk(main)
        desk.setPayMothedSelectListener(object : PayCashierDesk.OnPayMothedSelectListener {
            override fun onPayMothedSelect(paySource: Int) { chosen = paySource }
            override fun onCancel() { chosen = -1 }
        })
        desk.showMocarVer("1", "P77", 12.5)
        val deskWeb = desk.findViewById<WebView>(R.id.webview_container)
        // An amount of 12.5 appears as `fee=1250`, scaled by 100 before it goes into the desk's
        // URL.
        assertEquals("1250", Uri.parse(shadowOf(deskWeb).lastLoadedUrl).getQueryParameter("fee"))
        navigate(deskWeb, bridge("env.platform", "23"))
        assertEquals(PortalOutput.Code.OK, reply(deskWeb, "23").code)
        navigate(deskWeb, bridge("pay", "24", "{\"paySource\":2}"))
        // The pay portal hands `paySource` 2 to the listener and dismisses the desk.
        assertEquals(2, chosen)
        assertFalse(desk.isShowing)

        // the rating page: its response is posted to the trip screens
        var rated: MocarEvaluateData? = null
        // An anonymous object carries the `@Subscribe` method, so it can be registered with the
        // default EventBus for this test only.
        val subscriber = object {
            @Subscribe fun on(e: MocarEvaluateData) { rated = e }
        }
        EventBus.getDefault().register(subscriber)
        val evaluate = EvaluateDialog(main)
        evaluate.showEvaluate(WebPage.mocarEvaluateUrl("O1", "", 0))
        val evaluateWeb = evaluate.findViewById<WebView>(R.id.webview_container)
        // A response of `type` 7 whose `data` holds `isEvalute` is posted as `MocarEvaluateData`.
        // With the default posting mode, it is delivered before `navigate` returns, which is why
        // unregistering before the assert is safe.
        navigate(evaluateWeb, bridge("response", "25", "{\"type\":7,\"data\":{\"isEvalute\":true}}"))
        EventBus.getDefault().unregister(subscriber)
        assertEquals(true, rated?.isEvalute)
    }

    @Test
    fun homeWebDeepLinkOpensTheWebScreen() {
        mainScreen()
        val web: AndroidWebActivity = open(BaseWebViewActivity.newIntent("", WebPage.aboutUs()))
        // A `home/web` deep link starts an activity that the manifest resolves to the web screen.
        navigate(web, "xinte://home/web?from=page")
        val link = shadowOf(web).nextStartedActivity
        assertEquals(AndroidWebActivity::class.java.name, resolve(link))
        val opened: AndroidWebActivity = open(link)
        assertFalse(opened.isFinishing)
    }

    @Test
    fun miniProgramLinkWithoutWeChatTakesTheFailurePath() {
        mainScreen()
        val web: AndroidWebActivity = open(BaseWebViewActivity.newIntent("", WebPage.aboutUs()))
        // The mini-program request is URL-encoded JSON in the `data` query parameter.
        val link = "xinte://action/openminiprogram?data=" +
            URLEncoder.encode("{\"path\":\"pages/jump/notify\",\"type\":0,\"originName\":\"gh_0a1b2c\"}", "UTF-8")
        navigate(web, link)
        // the request reaches the WeChat SDK, which refuses it: WeChat is not installed
        assertTrue(ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").any { it.msg.startsWith("sendReq failed") })
        assertNull(shadowOf(web).nextStartedActivity)
        assertFalse(web.isFinishing)
        val open = call(web, "open", Gson().toJson(mapOf("link" to link)))
        // Through the `open` portal, the same link fails with `ERROR_RUNTIME` and msg "fail".
        assertEquals(PortalOutput.Code.ERROR_RUNTIME, open.code)
        assertEquals("fail", open.msg)
    }

    @Test
    fun aWebPageShareReachesWeChat() {
        mainScreen()
        // A web-page share with no thumbnail and no openId, sent with `type` 2 and an empty app
        // id.
        val share = WxMessageData(path = WebPage.mocarCarHelps(), title = "摩卡用车", thum = null, description = "帮助中心",
            wxMsgType = WxModelMsgType.WXWebPage, miniProgramType = 0, miniOriginID = "", openId = null)
        // the SDK refuses it since WeChat is not installed (-1); a message never built would be -2
        assertEquals(-1, ZallerexActionDispose.disposeWxData(WxCommunicationData(type = 2, appId = "", wxMessage = share)).blockingGet())
    }

    // ---- helpers ----

    private object ImageParams : WebChromeClient.FileChooserParams() {
        /**
         * A single-file, image-only chooser without capture, used for `onShowFileChooser`.
         */
        override fun getMode() = MODE_OPEN
        override fun getAcceptTypes() = arrayOf("image/*")
        override fun isCaptureEnabled() = false
        override fun getTitle(): CharSequence? = null
        override fun getFilenameHint(): String? = null
        override fun createIntent() = Intent(Intent.ACTION_GET_CONTENT)
    }

    /** The start: launcher, location permission, main screen. */
    private fun mainScreen(): MainTabActivity {
        val splash = Driver.start(SplashActivity::class.java)
        Driver.answerPermissions(splash, grant = true)
        // The splash has moved on once it has started its next activity, and `follow` then returns
        // that activity.
        Driver.waitUntil("main screen") { shadowOf(splash).peekNextStartedActivity() != null }
        return Driver.follow(splash)
    }

    /** Logs in as the login screen does: SMS code from the server, login, then the login is confirmed. */
    private fun logIn(mobile: String): LoginInfo {
        var sent = false
        api.misc.verifyCode(mobile).subscribe({ sent = true }, {})
        Driver.waitUntil("sms code") { sent }
        var info: LoginInfo? = null
        // The SMS code is read from the test server for the same mobile number, so `verifyCode`
        // must have finished first.
        api.login.verifyCodeLogin(mobile, Driver.server.lastCode(mobile)!!).subscribe({ info = it }, {})
        Driver.waitUntil("login") { info != null }
        // Login only counts as done after `loginConfirm(true)`, the step the login screen takes
        // last.
        api.login.loginConfirm(true)
        return info!!
    }

    /** Starts the activity the system resolves for [intent] (implicit intents go through the manifest's filters). */
    @Suppress("UNCHECKED_CAST")
    private fun <T : Activity> open(intent: Intent): T {
        // Resolution with flags 0 goes through the manifest's filters. When nothing matches, the
        // test fails with the intent in the message instead of a null pointer.
        val info = Driver.app.packageManager.resolveActivity(intent, 0) ?: throw AssertionError("nothing handles $intent")
        // The class named in the resolve result is started. The cast to `T` is unchecked, so a
        // wrong expected type only fails where the result is used.
        return Driver.start(Class.forName(info.activityInfo.name) as Class<T>, intent)
    }

    /**
     * Returns null when no activity handles the intent.
     */
    private fun resolve(intent: Intent): String? = Driver.app.packageManager.resolveActivity(intent, 0)?.activityInfo?.name

    private fun webView(a: Activity): WebView = a.findViewById(R.id.webview_container)
    /**
     * Each screen's web view has the id `webview_container`, and its shadow holds the loaded URL,
     * the evaluated JavaScript and the clients.
     */
    private fun page(a: Activity): ShadowWebView = shadowOf(webView(a))

    /** The page navigates to [url], as a link or `location.href` would. */
    private fun navigate(a: Activity, url: String) = navigate(webView(a), url)
    private fun navigate(w: WebView, url: String) {
        // The client's return value is ignored; only its side effects (replies, started
        // activities, finishing) are checked.
        shadowOf(w).webViewClient.shouldOverrideUrlLoading(w, url)
        // Work the client posts to the main thread runs before the caller asserts.
        org.robolectric.shadows.ShadowLooper.idleMainLooper()
    }

    private fun bridge(portal: String, cb: String, data: String? = null) =
        "xinte://bridge/$portal?callback=$cb" + (data?.let { "&data=" + URLEncoder.encode(it, "UTF-8") } ?: "")

    /**
     * Counting from 100 keeps the ids generated by `call` apart from the fixed callback ids 5–30
     * used with `navigate`. JUnit makes a new instance per test, so the count restarts for each
     * test.
     */
    private var seq = 100
    private fun call(a: Activity, portal: String, data: String? = null): PortalOutput {
        val cb = (seq++).toString()
        navigate(a, bridge(portal, cb, data))
        return reply(a, cb)
    }

    /** The page's side of a reply: `window.xinteCallbacks[cb](<PortalOutput json>)`. */
    private fun reply(a: Activity, cb: String): PortalOutput = reply(webView(a), cb)
    private fun reply(w: WebView, cb: String): PortalOutput {
        // Idling first lets a reply posted to the main thread be evaluated before the shadow is
        // read.
        org.robolectric.shadows.ShadowLooper.idleMainLooper()
        val prefix = "window.xinteCallbacks[$cb]("
        // The evaluated JavaScript is searched first, then the loaded URL, since a reply can
        // arrive either way. The empty fallback makes the assertion below fail with a message.
        val js = listOfNotNull(shadowOf(w).lastEvaluatedJavascript, shadowOf(w).lastLoadedUrl).firstOrNull { prefix in it } ?: ""
        val at = js.indexOf(prefix)
        assertTrue("no reply to $cb in $js", at >= 0)
        // Everything between the prefix and the last character is parsed, so the reply must end
        // with the closing `)`. For `window.xinteCallbacks[5]({...})` that leaves `{...}`.
        return Gson().fromJson(js.substring(at + prefix.length, js.length - 1), PortalOutput::class.java)
    }
}
