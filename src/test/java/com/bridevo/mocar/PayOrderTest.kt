/*
 * Drives the app's pay, summary, rating and deposit screens under Robolectric against
 * Driver.server, which the tests both let the app talk to and query or change directly (orders,
 * payments, markPaid, advanceTime). Each test first builds its state: endedTrip logs in and makes
 * a finished trip over plain HTTP through post, and payState walks from the splash screen to the
 * detail screen's pay state. The app is then moved by taps, by bridge calls that act as the H5
 * pages, and by Driver.weChatAnswers. Every step that posts work to the main looper is followed by
 * idling it or by Driver.waitUntil polling for the expected screen, text or dialog. The opened map
 * keeps each activity's controller so a screen can later be paused and stopped as Android would.
 */
package com.bridevo.mocar

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import com.bridevo.mocar.api.api
import com.bridevo.mocar.mocar.model.OrderStateModel
import com.bridevo.mocar.mocar.model.PayCompleteDialog
import com.bridevo.mocar.mocar.ui.MocarDetailActivity
import com.bridevo.mocar.mocar.ui.detail.DetailEndTripStateFragment
import com.bridevo.mocar.mocar.ui.detail.DetailFinishedStateFragment
import com.bridevo.mocar.mocar.ui.evaluate.EvaluateDialog
import com.bridevo.mocar.pay.PayCashierDesk
import com.bridevo.mocar.splash.SplashActivity
import com.tencent.mm.opensdk.modelbase.BaseResp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.text.DecimalFormat
import java.util.concurrent.TimeUnit
import kotlin.math.roundToInt

/**
 * Pay the order (coupon, cashier desk, WeChat), trip summary and rating, deposit. Trips are made through
 * the server stand-in's own endpoints. H5 pages answer through their bridge calls, sent here as the page would. WeChat is
 * not installed under Robolectric; its answers come from the tests, sent as WeChat sends them (the SDK's MMessageActV2
 * to <package>.wxapi.WXPayEntryActivity), and only after the test marked the payment paid on the billing side.
 */
@RunWith(FreshProcessRunner::class)
@Config(application = TestApp::class)
class PayOrderTest {
    /**
     * Getters rather than stored values: each use reads whatever Driver holds at that moment
     * instead of a value captured when the test instance was built.
     */
    private val server get() = Driver.server
    private val app get() = Driver.app

    /**
     * The app's process-wide state outlives a Robolectric test; this gives each test a fresh process's: no order, nobody
     * logged in, and the last test's requests settled (its token is unknown to this test's server, whose 250 answers
     * would log out the login this test makes).
     */
    @Test
    fun payingWithTheBestCouponReachesWeChatAndItsSuccessShowsTheSummary() {
        val orderId = endedTrip()
        val detail = payState()
        val total = server.order(orderId)!!.totalFee
        // The screen shows the total less the 10-yuan coupon applied by default, formatted by
        // yuan; a total of 38.5 would read "28.5".
        assertEquals(yuan(total - 10), text(detail, R.id.textViewFeeTillNow))
        assertEquals("优惠券已抵扣 10 元", text(detail, R.id.textViewPayDiscount))

        // Paying makes the server create the order's payment, whose payId the order then carries
        // and the desk's page URL repeats.
        tap(detail.findViewById(R.id.buttonPay))
        val desk = dialog<PayCashierDesk>()
        val payment = server.payment(server.order(orderId)!!.payId)!!
        val url = Uri.parse(shadowOf(webView(desk.window!!.decorView)).lastLoadedUrl)
        assertEquals("${server.baseUrl}/h5/pay/zh/index.html", url.toString().substringBefore('?'))
        assertEquals(payment.payId, url.getQueryParameter("payId"))
        // The page gets the fee in cents; with a total of 38.5 this is (28.5 * 100).roundToInt() =
        // "2850", the rounding absorbing any floating-point remainder.
        assertEquals(((total - 10) * 100).roundToInt().toString(), url.getQueryParameter("fee"))

        // paySource 2 is the choice that signs the payment once and hands it to WeChat; here the
        // attempt ends in the failure toast with the desk closed and the payment still unpaid.
        bridge(webView(desk.window!!.decorView), "pay", """{"paySource":2}""")
        Driver.waitUntil("the failure") { ShadowToast.getTextOfLatestToast() == "支付失败" }
        // Cleared so the final check sees only toasts shown after the success answer.
        ShadowToast.reset()
        assertEquals(1, payment.signed)
        assertFalse(desk.isShowing)
        assertFalse(payment.paid)
        assertTrue(fragment(detail) is DetailFinishedStateFragment)

        server.markPaid(payment.payId)
        Driver.weChatAnswers(BaseResp.ErrCode.ERR_OK)
        // The success answer, with the payment already paid, moves the detail screen from the pay
        // fragment to the end-trip summary.
        Driver.waitUntil("the summary") { fragment(detail) is DetailEndTripStateFragment }
        assertEquals("行程结束", detail.title)
        assertFalse(ShadowToast.showedToast("支付失败"))
    }

    @Test
    fun theCouponPagesAnswerRepricesAndPayingUsesIt() {
        val orderId = endedTrip()
        val detail = payState()
        val total = server.order(orderId)!!.totalFee

        // The discount row starts a web page through an intent without a component, which
        // followWeb resolves.
        tap(detail.findViewById(R.id.textViewPayDiscount))
        var page = followWeb(detail)
        assertEquals("${server.baseUrl}/h5/car_coupon/zh/index.html", webUrl(page).substringBefore('?'))
        // The coupon page opens on the coupon now applied, the 10-yuan one.
        assertEquals("cp1002", Uri.parse(webUrl(page)).getQueryParameter("couponId"))
        // Type 4 is the coupon choice; picking cp1001 reprices the order with its 5-yuan discount,
        // as the wait below shows.
        bridge(webView(page.window.decorView), "response", """{"type":4,"data":{"couponId":"cp1001"}}""")
        bridge(webView(page.window.decorView), "close")
        assertTrue(page.isFinishing)
        Driver.waitUntil("the 5 yuan coupon") { text(detail, R.id.textViewFeeTillNow) == yuan(total - 5) }
        assertEquals("优惠券已抵扣 5 元", text(detail, R.id.textViewPayDiscount))

        tap(detail.findViewById(R.id.textViewPayDiscount))
        page = followWeb(detail)
        // An empty couponId means no coupon: the fee returns to the full total and the row reads
        // 不使用优惠券.
        bridge(webView(page.window.decorView), "response", """{"type":4,"data":{"couponId":""}}""")
        Driver.waitUntil("no coupon") { text(detail, R.id.textViewFeeTillNow) == yuan(total) }
        assertEquals("不使用优惠券", text(detail, R.id.textViewPayDiscount))

        tap(detail.findViewById(R.id.buttonPay))
        bridge(webView(dialog<PayCashierDesk>().window!!.decorView), "close")
        // Closing the desk leaves the payment created for the full total, since no coupon was
        // chosen.
        assertEquals(total, server.payment(server.order(orderId)!!.payId)!!.amount, 0.001)
        // Once a payment exists the coupon row is disabled, so the amount it carries cannot change
        // under it.
        assertFalse(detail.findViewById<View>(R.id.textViewPayDiscount).isEnabled)
        // opened again, the desk asks the payment's amount
        tap(detail.findViewById(R.id.buttonPay))
        val desk = dialog<PayCashierDesk>()
        // Full total in cents, e.g. 38.5 gives "3850".
        assertEquals((total * 100).roundToInt().toString(), Uri.parse(shadowOf(webView(desk.window!!.decorView)).lastLoadedUrl).getQueryParameter("fee"))
    }

    @Test
    fun cancellingTheCashierDeskOrWeChatLeavesTheOrderUnpaidAndPayingAgainOpensTheSamePayment() {
        val orderId = endedTrip()
        val detail = payState()
        tap(detail.findViewById(R.id.buttonPay))
        var desk = dialog<PayCashierDesk>()
        val payment = server.payment(server.order(orderId)!!.payId)!!
        // Closing the desk drops only the dialog; the payment stays on the order and is reused
        // below.
        bridge(webView(desk.window!!.decorView), "close")
        assertFalse(desk.isShowing)

        tap(detail.findViewById(R.id.buttonPay))
        desk = dialog()
        assertEquals(payment.payId, Uri.parse(shadowOf(webView(desk.window!!.decorView)).lastLoadedUrl).getQueryParameter("payId"))
        // paySource -1 closes the desk without signing, so signed stays 0.
        bridge(webView(desk.window!!.decorView), "pay", """{"paySource":-1}""")
        assertFalse(desk.isShowing)
        assertEquals(0, payment.signed)

        // WeChat's answers are still handled: a cancel toasts 支付取消 and any other error 支付失败, while
        // the screen stays in the pay state.
        Driver.weChatAnswers(BaseResp.ErrCode.ERR_USER_CANCEL)
        Driver.waitUntil("the cancel") { ShadowToast.getTextOfLatestToast() == "支付取消" }
        Driver.weChatAnswers(BaseResp.ErrCode.ERR_COMM)
        Driver.waitUntil("the failure") { ShadowToast.getTextOfLatestToast() == "支付失败" }
        assertTrue(fragment(detail) is DetailFinishedStateFragment)
        assertFalse(payment.paid)
    }

    @Test
    fun anOrderPaidMeanwhileShowsThePaidDialogAndClosingItEndsTheScreen() {
        val orderId = endedTrip()
        val detail = payState()
        // paid from another phone of the same user while this one shows the pay state
        post("/api/mocar/order/pay", server.login(MOBILE))
        server.markPaid(server.order(orderId)!!.payId)

        // With the order already paid, tapping pay shows the paid dialog and never opens the
        // cashier desk.
        tap(detail.findViewById(R.id.buttonPay))
        Driver.waitUntil("the paid dialog") { ShadowDialog.getShownDialogs().any { it is PayCompleteDialog } }
        assertTrue(ShadowDialog.getShownDialogs().none { it is PayCashierDesk })
        Driver.waitUntil("the screen's end") { detail.isFinishing } // the dialog closes itself when its animation ends
    }

    @Test
    fun theTripSummaryOpenedByOrderIdAsksForARatingAndTheRatingPageMarksItRated() {
        val orderId = endedTrip()
        // The order is paid before any screen opens, so the detail screen starts straight in its
        // summary.
        post("/api/mocar/order/pay", server.login(MOBILE))
        server.markPaid(server.order(orderId)!!.payId)
        val order = server.order(orderId)!!
        val main = mainScreen()
        val detail = open(MocarDetailActivity::class.java, MocarDetailActivity.newIntent(main, orderId, 3))

        // The summary's fields are filled only once the order loads, hence the wait on the plate
        // number.
        Driver.waitUntil("the summary") { text(detail, R.id.endTripPlateNum) == "京A·D1001" }
        assertEquals("行程结束", detail.title)
        assertEquals("北汽新能源EU5 · 5座", text(detail, R.id.endTripCarModel))
        // The paid fee, not the total, is what the summary shows.
        assertEquals(yuan(order.payFee), text(detail, R.id.endTripFeeTillNow))
        assertEquals("优惠券已抵扣 10 元", text(detail, R.id.endTripPayDiscount))
        assertEquals("评价本次行程", text(detail, R.id.evaluateTxt))
        // The rating dialog opens by itself for an order not yet rated.
        val rating = dialog<EvaluateDialog>()
        val url = Uri.parse(shadowOf(webView(rating.window!!.decorView)).lastLoadedUrl)
        assertEquals("${server.baseUrl}/h5/appraise/zh/index.html", url.toString().substringBefore('?'))
        assertEquals(orderId, url.getQueryParameter("orderId"))

        server.evaluate(orderId, 5) // what the rating page submits
        // Type 7 reports the rating; with isEvalute true the summary's rating text turns to 已评价.
        bridge(webView(rating.window!!.decorView), "response", """{"type":7,"data":{"isEvalute":true}}""")
        Driver.waitUntil("rated") { text(detail, R.id.evaluateTxt) == "已评价" }
        bridge(webView(rating.window!!.decorView), "close")
        assertFalse(rating.isShowing)
    }

    @Test
    fun aDueDepositIsPaidThroughTheCashierDeskOnTheDepositPageAndOncePaidItsRowOpensTheRefundPage() {
        // This user's deposit is unpaid, so the home screen shows the 交保证金 alert.
        logIn(DEPOSIT_DUE)
        val main = mainScreen()
        Driver.waitUntil("the deposit alert") { viewWithText(main.window.decorView, "交保证金") != null }
        tap(viewWithText(main.window.decorView, "交保证金")!!)
        val desk = dialog<PayCashierDesk>()
        val url = Uri.parse(shadowOf(webView(desk.window!!.decorView)).lastLoadedUrl)
        assertEquals("${server.baseUrl}/h5/foregift/zh/index.html", url.toString().substringBefore('?'))
        // The deposit fee in cents: 50000, i.e. 500 yuan.
        assertEquals("50000", url.getQueryParameter("fee"))
        // The payment is found through the payId the page was given; its kind tells it apart from
        // an order payment.
        val payment = server.payment(url.getQueryParameter("payId")!!)!!
        assertEquals("deposit", payment.kind)

        server.markPaid(payment.payId)
        Driver.weChatAnswers(BaseResp.ErrCode.ERR_OK)
        Driver.waitUntil("the alert gone") { viewWithText(main.window.decorView, "交保证金") == null }

        // The home button opens the drawer, whose slide only moves as frames are drawn.
        tap(main.findViewById(R.id.home))
        drawFrames(main)
        // The row is empty while loading and reads 去缴纳 while the deposit is due; any other text
        // means the paid amount arrived.
        Driver.waitUntil("the paid deposit in the drawer") { text(main, R.id.my_deposit_item_value).let { it.isNotEmpty() && it != "去缴纳" } }
        tap(main.findViewById(R.id.my_deposit_menu_item_container))
        Driver.waitUntil("the refund page") { shadowOf(main).peekNextStartedActivity() != null }
        val refund = webUrl(shadowOf(main).nextStartedActivity)
        assertEquals("${server.baseUrl}/h5/foregift_return/zh/index.html", refund.substringBefore('?'))
        // The refund page gets the paid balance in cents, the same 50000.
        assertEquals("50000", Uri.parse(refund).getQueryParameter("balanceCent"))
    }

    // ---- the app as the user drives it ----

    /** Logs in as LoginActivity does: the SMS code the server sent, login.do, then handleLoginResult's loginConfirm. */
    private fun logIn(mobile: String) {
        // Set only from inside the nested subscription, so the wait below ends when the login
        // answer arrived.
        var done = false
        api.misc.verifyCode(mobile).subscribe {
            // The login request starts only after the code request answered, using the code the
            // server generated for that number.
            api.login.verifyCodeLogin(mobile, server.lastCode(mobile)!!).subscribe({ done = true }, { throw it })
        }
        Driver.waitUntil("login") { done }
        // Runs only after the login result came back, as handleLoginResult does.
        api.login.loginConfirm(true)
    }

    /** A trip of [MOBILE] in car c1 from parking 1001, driven for two hours and returned there: the order waits for pay. */
    private fun endedTrip(): String {
        // The app's own login comes first; the token below is a second session of the same user on
        // the server.
        logIn(MOBILE)
        val token = server.login(MOBILE)
        post("/api/mocar/booking/create", token, "carId" to "c1", "sourceParkingId" to "1001")
        post("/api/mocar/order/createOrderAndPoll", token)
        // Moves the server's clock by 120, the two hours of driving, so the order's fee covers
        // them.
        server.advanceTime(120)
        // The latitude and longitude headers place the phone at parking 1001, where the car must
        // be returned.
        post("/api/mocar/order/lockAndEndOrderAndPoll", token, at = 39.906 to 116.401) // the phone at parking 1001
        // Exactly one order must exist for the user, and status 1 is the state that waits for pay.
        return server.orders(MOBILE).single().id.also { assertEquals(1, server.order(it)!!.status) }
    }

    /** From the start: the home screen's "to pay" alert opens the detail screen in its pay state. */
    private fun payState(): MocarDetailActivity {
        val main = mainScreen()
        Driver.waitUntil("the pay alert") { viewWithText(main.window.decorView, "去支付") != null }
        tap(viewWithText(main.window.decorView, "去支付")!!)
        val detail: MocarDetailActivity = follow(main)
        // Takes the home screen through the lifecycle it gets when the detail screen covers it;
        // opened keeps its controller for this.
        opened[main]!!.pause().stop() // covered, as Android does
        Driver.waitUntil("the pay state") {
            // Both conditions are needed: the pay fragment alone can show before the coupon has
            // loaded and the fee is final.
            fragment(detail) is DetailFinishedStateFragment && text(detail, R.id.textViewPayDiscount).startsWith("优惠券")
        }
        return detail
    }

    private fun mainScreen(): MainTabActivity {
        // setup() has run create, start and resume, so the splash screen is live.
        val splash = open(SplashActivity::class.java)
        Driver.answerPermissions(splash, grant = true)
        // peek leaves the started intent in place for follow to consume.
        Driver.waitUntil("main screen") { shadowOf(splash).peekNextStartedActivity() != null }
        return follow(splash)
    }

    /** What a page does: it navigates to xinte://bridge/<portal>, which its web view's client hands to the app. */
    private fun bridge(web: WebView, portal: String, data: String? = null) {
        val url = "xinte://bridge/$portal?callback=cb1" + (data?.let { "&data=" + URLEncoder.encode(it, "UTF-8") } ?: "")
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, url)
        // Runs what the app posted in answer to the call before the test checks it.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Robolectric draws no frames by itself; as a device's frames do, these drive the views' slides (the drawer). */
    private fun drawFrames(a: Activity) {
        val root = a.window.decorView
        val canvas = Canvas(Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888))
        // Each round draws the tree once and advances the main looper's clock by 16 ms, so 40
        // rounds cover 640 ms of animation.
        repeat(40) {
            root.draw(canvas)
            shadowOf(Looper.getMainLooper()).idleFor(16, TimeUnit.MILLISECONDS)
        }
    }

    /** A finger's tap (a disabled view takes it without a click). */
    private fun tap(v: View) {
        val t = SystemClock.uptimeMillis()
        // Both events share downTime t and land at (1, 1) inside the view; the up comes 50 ms
        // later, short of a long press.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1f, 1f, 0))
        // The view posts its click to the main looper instead of running it inside the up event,
        // so it runs here.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Controllers are kept by their activity so later steps can drive a screen's lifecycle, as
     * payState does.
     */
    private val opened = mutableMapOf<Activity, ActivityController<*>>()
    private fun <T : Activity> open(cls: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(cls, intent ?: Intent(app, cls)).setup().also { opened[it.get()] = it }.get()

    @Suppress("UNCHECKED_CAST")
    private fun <T : Activity> follow(from: Activity): T {
        // nextStartedActivity removes the intent it returns, so each start is followed only once.
        val intent = shadowOf(from).nextStartedActivity ?: throw AssertionError("${from.javaClass.simpleName} started nothing")
        // The class comes from the intent's component, so only explicit starts can be followed
        // here.
        return open(Class.forName(intent.component!!.className) as Class<T>, intent)
    }

    /** Follows a web page the screen opened (xinte://home/web, resolved as the system would). */
    private fun followWeb(from: Activity): Activity {
        val intent = shadowOf(from).nextStartedActivity ?: throw AssertionError("${from.javaClass.simpleName} started nothing")
        // The web page's intent names no class; the package manager finds the activity that
        // accepts it.
        val info = app.packageManager.resolveActivity(intent, 0)!!.activityInfo
        @Suppress("UNCHECKED_CAST")
        return open(Class.forName(info.name) as Class<Activity>, intent)
    }

    private fun webUrl(page: Activity) = webUrl(page.intent)
    /**
     * The URL is the extra when present, else the intent's data, else empty.
     */
    private fun webUrl(intent: Intent) = intent.getStringExtra("com.bridevo.extra.webview.url") ?: intent.dataString ?: ""

    /** The last shown dialog of its kind, once it shows. */
    private inline fun <reified T : Dialog> dialog(): T {
        // Waits for the newest dialog of the kind to be showing; an older, dismissed one of the
        // same kind does not count.
        Driver.waitUntil("a ${T::class.java.simpleName}") { ShadowDialog.getShownDialogs().lastOrNull { it is T }?.isShowing == true }
        return ShadowDialog.getShownDialogs().last { it is T } as T
    }

    private fun fragment(a: MocarDetailActivity) = a.supportFragmentManager.findFragmentById(R.id.fragment_container)
    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id)?.text?.toString() ?: ""
    /**
     * At most two decimals and no trailing zeros: 28.50 gives "28.5", 30.0 gives "30".
     */
    private fun yuan(x: Double) = DecimalFormat("0.##").format(x)

    private fun webView(v: View): WebView = findView(v) { it is WebView } as WebView
    /**
     * isShown skips hidden views, so a text counts only while on screen.
     */
    private fun viewWithText(v: View, text: String): View? = findView(v) { it.isShown && it is TextView && it.text.toString() == text }
    /**
     * Depth-first, parent before children; the lazy sequence stops at the first child subtree
     * holding a match.
     */
    private fun findView(v: View, test: (View) -> Boolean): View? = when {
        test(v) -> v
        v is ViewGroup -> (0 until v.childCount).asSequence().mapNotNull { findView(v.getChildAt(it), test) }.firstOrNull()
        else -> null
    }

    /** A form POST to the stand-in as another client of the same user (setup only), from a phone [at] lat to lng. */
    private fun post(path: String, token: String, vararg params: Pair<String, String>, at: Pair<Double, Double>? = null): String {
        // A plain HTTP request outside the app's own client, so the app's state is untouched.
        val c = URL(server.baseUrl + path).openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        c.setRequestProperty("accesstoken", token)
        at?.let { c.setRequestProperty("latitude", "${it.first}"); c.setRequestProperty("longitude", "${it.second}") }
        // Parameters are joined without URL encoding, e.g. "carId=c1&sourceParkingId=1001", so
        // values must not need escaping.
        c.outputStream.use { out -> out.write(params.joinToString("&") { "${it.first}=${it.second}" }.toByteArray()) }
        // For an error status, reading the input stream throws, so a refused setup step fails the
        // test.
        return c.inputStream.use { it.readBytes().toString(Charsets.UTF_8) }
    }

    companion object {
        /**
         * The user with the trip; DEPOSIT_DUE below is the user whose deposit is still due.
         */
        const val MOBILE = "13800000001"
        const val DEPOSIT_DUE = "13800000002"
    }
}
