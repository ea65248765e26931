/*
 * Robolectric tests that walk a car trip through the real activities against Driver's server: log
 * in by caching a login answer, start from the splash, pick the nearest parking, book, walk to the
 * car, unlock, drive, return the car and reach the pay state, with cancel, expiry, fault,
 * return-point, logged-out and route-parcel cases beside it. Activities are built with
 * Robolectric's ActivityController and recorded in opened, so a test can move a screen through its
 * lifecycle by hand, as after a back press. The device's position is set with app.moveDevice and
 * awaited in locationProvider, and server time moves with advanceTime or clockOffsetMs. Each click
 * idles the main looper, and each asynchronous outcome is polled for with Driver.waitUntil or
 * waitFor.
 */
package com.bridevo.mocar

import android.app.Activity
import android.content.pm.PackageInfo
import android.os.Looper
import android.os.Parcel
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.bridevo.mocar.api.api
import com.bridevo.mocar.location.locationProvider
import com.bridevo.mocar.mocar.data.MocarCarInfo
import com.bridevo.mocar.mocar.data.MocarParkingLocation
import com.bridevo.mocar.mocar.model.OrderStateModel
import com.bridevo.mocar.mocar.ui.MocarDetailActivity
import com.bridevo.mocar.mocar.ui.MocarIndexFragment
import com.bridevo.mocar.mocar.ui.map.MapView
import com.bridevo.mocar.mocar.ui.map.MapViewModel
import com.bridevo.mocar.mocar.widget.MocarUseCarGuideDialog
import com.bridevo.mocar.passport.activity.LoginActivity
import com.bridevo.mocar.pay.PayCashierDesk
import com.bridevo.mocar.search.DrivingRouteResult
import com.bridevo.mocar.search.ERRORNO
import com.bridevo.mocar.search.OnGetRoutePlanResultListener
import com.bridevo.mocar.search.WalkingRouteResult
import com.bridevo.mocar.search.tencent.TencentRoutePlanSearch
import com.bridevo.mocar.splash.SplashActivity
import com.bridevo.mocar.util.LatLng
import com.bridevo.mocar.web.WebViewIntent
import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** From the parking card's "use car" through the reserved booking and the trip to the pay state. */
@RunWith(FreshProcessRunner::class)
@Config(application = TestApp::class)
class TripTest {
    /**
     * Getters, so each use reads Driver's current server and application.
     */
    private val server get() = Driver.server
    private val app get() = Driver.app
    /**
     * The default user; server lookups take this number.
     */
    private val user = "13800000001"
    /**
     * Every controller open has built, in order; opened.last() is the screen opened most recently.
     */
    private val opened = mutableListOf<ActivityController<*>>()

    @Test
    fun bookingFromTheParkingCardShowsTheReservedCarWithCountdownRouteFlashAndHorn() {
        logIn(user)
        val detail = reserved()
        // The countdown reads mm:ss with 14 or 15 minutes left, since it starts from 15 minutes
        // and may already have ticked.
        Driver.waitUntil("countdown") { text(detail, R.id.textViewTimeRemaining).matches(Regex("1[45]:\\d\\d")) }
        assertEquals("c1", server.activeBooking(user)!!.carId)
        // The server sets the car's holder to the booking user's id.
        assertEquals(server.user(user)!!.id, server.car("c1")!!.holder)
        assertTrue(Driver.texts(detail.window.decorView).containsAll(listOf("当前预约", "京A·D1001", "天安门东停车场")))
        // the car marker and the walking route to it
        val selected = waitFor("walking route") { (mapOf(detail).mapModel.markerSelected.dataOrNull as MapViewModel.MarkerSeleted?)?.takeIf { it.route != null } }
        assertTrue(selected.markerOption.data is MocarCarInfo)
        assertTrue(selected.route!!.path.size >= 2)

        click(detail, R.id.buttonFlash)
        click(detail, R.id.buttonRing)
        Driver.waitUntil("commands") { server.commands.containsAll(listOf("c1:doubleFlash", "c1:ringBell")) }

        // With no map app installed, navigating only shows a toast; once a package named
        // com.tencent.map exists, the same tap starts an intent with the qqmap scheme.
        click(detail, R.id.viewNavigate)
        assertEquals("手机未安装支持的地图软件", ShadowToast.getTextOfLatestToast())
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.tencent.map" })
        click(detail, R.id.viewNavigate)
        assertEquals("qqmap", shadowOf(detail).nextStartedActivity.data!!.scheme)
    }

    @Test
    fun cancelShowsTheRemainingCancelsAndOpensTheCancelPageOrSaysNoneAreLeft() {
        logIn(user)
        val detail = reserved()
        Driver.waitUntil("reserved") { detail.title == "当前预约" }
        // Menu item 0 is the cancel action.
        shadowOf(detail).clickMenuItem(0)
        clickInDialog("当前剩余3次取消机会，您确定取消吗？", "取消预订")
        val bookingId = server.activeBooking(user)!!.id
        // The cancel page's URL carries the booking id as a query parameter.
        val page = shadowOf(detail).nextStartedActivity.getStringExtra(WebViewIntent.KEY_URL)!!
        assertTrue(page, page.contains("/h5/cancel_order/zh/index.html?") && page.contains("bookingId=$bookingId"))
        // the page cancels; the screen learns it and closes
        server.cancelBooking(bookingId)
        Driver.waitUntil("closed", 20000) { detail.isFinishing }
        assertEquals("订单已经取消", ShadowToast.getTextOfLatestToast())

        // Cancels are counted per day number, now divided by 86,400,000 ms: for now = 172,800,000
        // that is day 2. Three cancels leave none for that day.
        server.user(user)!!.cancels[server.now() / 86_400_000L] = 3 // the day's cancels are used up
        val again = bookFromTheCard(main())
        Driver.waitUntil("reserved") { again.title == "当前预约" }
        shadowOf(again).clickMenuItem(0)
        // With none left, a toast is shown instead of the dialog, and the booking stays.
        Driver.waitUntil("message") { ShadowToast.getTextOfLatestToast() == "抱歉，今日预约次数已用完" }
        assertTrue(server.activeBooking(user) != null)
    }

    @Test
    fun anExpiredBookingEndsWithTheAlert() {
        logIn(user)
        val detail = reserved()
        Driver.waitUntil("reserved") { detail.title == "当前预约" }
        server.clockOffsetMs += 15 * 60_000L - 10_000 // on the server's clock the booking ends in 10 s, after the next poll
        // 15 min − 10 s is 890,000 ms; the app's serverTimeDiff passing 840,000 (14 min) shows it
        // has taken up the new offset.
        Driver.waitUntil("the server's clock") { OrderStateModel.serverTimeDiff > 14 * 60_000L }
        clickInDialog("您未在15分钟内开锁，系统已自动取消订单。", "知道了", 20000)
        assertTrue(detail.isFinishing)
        // After expiry the server releases the car, so holder is null.
        assertNull(server.car("c1")!!.holder)
    }

    @Test
    fun unlockTurnsTheBookingIntoAnOrderInUseWithSummaryCommandsAndTheFirstUseGuide() {
        logIn(user)
        val detail = inUse()
        val order = server.currentOrder(user)!!
        // Status 0 is the order in use; lockState false means unlocked.
        assertEquals(0, order.status)
        assertEquals(false, server.lockState("c1"))
        Driver.waitUntil("summary") { text(detail, R.id.textViewFeeTillNow).isNotEmpty() }
        // The summary shows 1 minute and 0 distance, since nothing has been driven.
        assertEquals(listOf("1", "分钟", "0"), listOf(text(detail, R.id.textViewTimeUsed), text(detail, R.id.textViewTimeUsedUnit), text(detail, R.id.textViewDistanceTraveled)))

        // the first trip shows the use guide; its last card closes it for good
        val guide = waitFor("guide") { ShadowDialog.getShownDialogs().lastOrNull { it is MocarUseCarGuideDialog && it.isShowing } }
        // The first card reads 1/3; two taps on next and one on the last button close it, and
        // haveShowUseCar records that it has been shown.
        assertEquals(listOf("1/3", "开锁取车"), Driver.texts(guide.window!!.decorView).take(2))
        repeat(2) { clickText(guide.window!!.decorView, "下一步") }
        clickText(guide.window!!.decorView, "我知道了")
        assertTrue(!guide.isShowing && detail.haveShowUseCar.get())

        // Toasts are counted first, so the wait below needs a new toast and not an older one.
        val toasts = ShadowToast.shownToastCount()
        click(detail, R.id.buttonCarLock)
        Driver.waitUntil("locked") { server.lockState("c1") == true && ShadowToast.shownToastCount() > toasts } // and the app's answer
        assertEquals("锁车指令已发送！", ShadowToast.getTextOfLatestToast())
        click(detail, R.id.buttonCarUnlock)
        Driver.waitUntil("unlocked") { server.lockState("c1") == false }
        click(detail, R.id.buttonFlash)
        click(detail, R.id.buttonRing)
        // The last two commands are compared as a set because their order is not fixed.
        Driver.waitUntil("commands") { server.commands.takeLast(2).toSet() == setOf("c1:doubleFlash", "c1:ringBell") }
    }

    @Test
    fun unlockingFarFromTheCarAsksFirst() {
        logIn(user)
        val detail = reserved()
        // No drive here, so the device stays at its start, away from the car, and unlocking asks
        // to confirm.
        Driver.waitUntil("reserved") { text(detail, R.id.buttonUseCarText) == "开锁" }
        click(detail, R.id.buttonUseCar)
        clickInDialog("您目前距离车辆位置过远，您确认开锁吗？", "确认开锁")
        Driver.waitUntil("in use") { detail.title == "用车中" }
    }

    @Test
    fun aLoggedInUserBooksUnlocksEndsTheTripAtAParkingAndReachesPayWithTheServersFee() {
        val mobile = "13900000009"
        // A new user is needed because the fee and coupon below belong to this number's only
        // order.
        server.ensureUser(mobile, 1) // a new user: one 5 yuan coupon
        logIn(mobile)
        val detail = inUse(mobile)
        // Trip time moves with advanceTime; the pay screen below shows 21 minutes, one more than
        // the 20 advanced.
        drive(39.9140, 116.4110) // to 王府井停车场
        server.advanceTime(20)
        click(detail, R.id.buttonReturnCheckCar)
        val check = detail.findViewById<View>(R.id.mocarReturnCheckContainer)
        Driver.waitUntil("return check") { check.visibility == View.VISIBLE }
        assertEquals("还车点: 王府井停车场", check.findViewById<TextView>(R.id.textViewParkingName).text.toString())
        click(detail, R.id.buttonConfirmReturnCar)
        Driver.waitUntil("pay state", 20000) { detail.title == "支付车费" && text(detail, R.id.textViewFeeTillNow) != "" }

        // The ended order has status 1 and the destination 1002; the car is locked there, and the
        // holder is cleared.
        val order = server.orders(mobile).single()
        assertEquals(1, order.status)
        assertEquals(1002, order.destinationParkingId)
        assertEquals(true, server.lockState("c1"))
        assertEquals(1002, server.car("c1")!!.parkingId)
        assertNull(server.car("c1")!!.holder)
        // A total above 5 means the 5 yuan coupon is spent in full, which the discount line
        // states.
        assertTrue(order.totalFee > 5.0)
        // money formats the server's payFee the way the screen is expected to show it.
        Driver.waitUntil("fee") { text(detail, R.id.textViewFeeTillNow) == money(order.payFee) }
        assertEquals("优惠券已抵扣 5 元", text(detail, R.id.textViewPayDiscount))
        assertTrue(Driver.texts(detail.window.decorView).containsAll(listOf("还车点: 王府井停车场", "21", "分钟")))
    }

    @Test
    fun lockAndEndAwayFromAParkingAnswers40017AndWithTheCarNotReady42009_thenAtAParkingTheTripEnds() {
        logIn(user)
        val detail = inUse()
        // Away from every parking, the return check hides the parking row and the confirm leads to
        // a refusal dialog; the order stays in use (status 0).
        drive(39.9200, 116.4300) // no parking near
        click(detail, R.id.buttonReturnCheckCar)
        Driver.waitUntil("return check") { detail.findViewById<View>(R.id.mocarReturnCheckContainer).visibility == View.VISIBLE }
        assertEquals(View.GONE, detail.findViewById<View>(R.id.layoutReturnParkingPlaceContainer).visibility)
        click(detail, R.id.buttonConfirmReturnCar)
        clickInDialog("您目前距离还车网点位置过于远，无法还车", "取消")
        assertEquals(0, server.currentOrder(user)!!.status)

        drive(39.9060, 116.4010) // back at 天安门东停车场, a door left open
        // The car is back at its own parking but reports a door open.
        server.car("c1")!!.doorOpen = true
        click(detail, R.id.buttonConfirmReturnCar)
        Driver.waitUntil("checks") { ShadowToast.getTextOfLatestToast() == "请确认完成以下操作" }
        val checks = listOf(R.id.imageViewEngineCheck, R.id.imageViewLightCheck, R.id.imageViewWindowCheck).map { detail.findViewById<View>(it) }
        // The check icons become enabled once the check answer arrives; engine and light pass, and
        // the third (window) is the one left unselected.
        Driver.waitUntil("check icons") { checks.all { it.isEnabled } }
        assertEquals(listOf(true, true, false), checks.map { it.isSelected })
        assertEquals(0, server.currentOrder(user)!!.status)
        server.car("c1")!!.doorOpen = false
        // With the door closed and time advanced, the same confirm ends the trip at 1001.
        server.advanceTime(20)
        click(detail, R.id.buttonConfirmReturnCar)
        Driver.waitUntil("pay state", 20000) { detail.title == "支付车费" }
        assertEquals(1001, server.orders(user).single().destinationParkingId)
    }

    @Test
    fun aShortTripOpensTheFaultPanelWhoseReportReachesTheServer() {
        logIn(user)
        val detail = inUse()
        // Returned at once, where the car was taken, which makes the trip short.
        click(detail, R.id.buttonReturnCheckCar) // at once, where it was taken
        Driver.waitUntil("return check") { detail.findViewById<View>(R.id.mocarReturnCheckContainer).visibility == View.VISIBLE }
        click(detail, R.id.buttonConfirmReturnCar)
        // The panel is recognised by having a txt_had_fault view.
        val sheet = waitFor("short trip panel") { ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && it.findViewById<View>(R.id.txt_had_fault) != null } }
        sheet.findViewById<View>(R.id.txt_had_fault).performClick()
        // The report reaches the server as "carId:userId".
        Driver.waitUntil("report") { server.faultReports == listOf("c1:${server.user(user)!!.id}") }
        Driver.waitUntil("thanks, then the screen closes", 20000) { detail.isFinishing }
        // That trip ends with status 2.
        assertEquals(2, server.orders(user).single().status)
    }

    @Test
    fun returnPointsListTheParkingsByDistanceAndMarkAFullOne() {
        // Four cars put at 1004 fill its four places.
        listOf("c2", "c3", "c4", "c5").forEach { server.car(it)!!.parkingId = 1004 } // 前门停车场 (4 places) is full
        val main = main()
        click(main.get(), R.id.textViewReturnPoint)
        val points: Activity = follow(main.get())
        Driver.waitUntil("list") { points.findViewById<android.widget.ListView>(R.id.listView).adapter?.count == 4 }
        Driver.waitUntil("the city text") { text(points, R.id.bottomText) == "查看北京市全部还车网点" }
        val list = points.findViewById<android.widget.ListView>(R.id.listView)
        // Each row is built through the adapter so that its texts can be read without scrolling.
        val rows = (0 until list.adapter.count).map { Driver.texts(list.adapter.getView(it, null, list)) }
        // Rows are ordered by distance from the device.
        assertEquals(listOf("天安门东停车场", "前门停车场", "王府井停车场", "西单停车场"), rows.map { it.first() })
        click(points, R.id.parkBottom)
        assertEquals("还车网点列表", points.title)
        // Opening the full parking's card shows its no-car label and hides navigation.
        list.adapter.getView(1, null, list).performClick()
        Driver.waitUntil("card") { points.findViewById<View>(R.id.bottom_card).visibility == View.VISIBLE }
        assertEquals("前门停车场", text(points, R.id.textViewParkingName))
        assertEquals(View.VISIBLE, points.findViewById<View>(R.id.textViewNoCar).visibility)
        assertEquals(View.INVISIBLE, points.findViewById<View>(R.id.viewNavigate).visibility)
    }

    @Test
    fun bookingAsksTheLoggedOutUserToLogInAndTheAccountStateTakesOver() {
        val main = main()
        click(main.get(), R.id.bottom_card_unlock)
        // While logged out, the booking button only starts LoginActivity.
        assertEquals(LoginActivity::class.java.name, shadowOf(main.get()).nextStartedActivity.component!!.className)

        logIn("13800000002") // deposit due
        // The lifecycle round trip makes the main screen load the new account's state.
        main.pause().stop().restart().start().resume()
        Driver.waitUntil("status bar") { Driver.texts(main.get().window.decorView).contains("尚未缴纳保证金，无法用车") }
        click(main.get(), R.id.bottom_card_unlock)
        // A user who owes a deposit gets the cashier and no booking.
        Driver.waitUntil("cashier") { ShadowDialog.getShownDialogs().any { it is PayCashierDesk && it.isShowing } }
        assertNull(server.activeBooking("13800000002"))
    }

    @Test
    fun bookingMoreThan3kmAwayAsksToConfirm() {
        // The device is moved before login and the main screen, so the first position is already
        // far from the parkings.
        app.moveDevice(39.9600, 116.4000)
        logIn(user)
        val main = main()
        pickNearestParking(main.get())
        click(main.get(), R.id.buttonUseCar)
        clickInDialog("预订成功15分钟内未取车，系统将自动取消预订", "确认预订")
        Driver.waitUntil("booked") { server.activeBooking(user) != null }
    }

    @Test
    fun aWalkingRouteThatArrivesAfterBackDoesNothing() {
        app.moveDevice(39.9080, 116.3750) // near 西单停车场
        logIn(user)
        val main = main()
        // Requests on this path go unanswered while it is in server.holds, so the walking route
        // stays pending.
        server.holds += "/ws/direction"
        val detail = bookFromTheCard(main)
        Driver.waitUntil("the car selected") { mapOf(detail).mapModel.markerSelected.active() }
        // After the back press, the lifecycle is run by hand in Android's order: the top screen
        // pauses, the one under it restarts and resumes, then the top stops and is destroyed.
        detail.onBackPressed()
        val reserved = opened.last()
        reserved.pause(); main.restart().start().resume(); reserved.stop().destroy()
        server.holds.clear()
        // Real time, so the late route answer reaches the destroyed screen's listener.
        Thread.sleep(1000) // the walking route answers the screen that is gone
        val index = main.get().supportFragmentManager.findFragmentById(R.id.mc_group) as MocarIndexFragment
        // 西单停车场 shows 0 cars because its car is now booked.
        Driver.waitUntil("the map with the booking") {
            Driver.texts(main.get().window.decorView).contains("您有一个进行中的订单") &&
                index.map.markers().any { (it.data as? MocarParkingLocation)?.run { name == "西单停车场" && parkingCount == 0 } == true }
        }
        // No marker is selected and the main screen keeps running, so the late route changed
        // nothing on it.
        assertTrue(!index.map.mapModel.markerSelected.active() && !main.get().isFinishing)
    }

    @Test
    fun aWalkingRouteKeepsItsDistancePathAndStateThroughAParcel() {
        var route: WalkingRouteResult? = null
        // A real route search from the test's home position to the first parking's coordinates.
        TencentRoutePlanSearch().apply {
            setOnGetRoutePlanResultListener(object : OnGetRoutePlanResultListener {
                override fun onGetWalkingRouteResult(result: WalkingRouteResult) { route = result }
                override fun onGetDrivingRouteResult(result: DrivingRouteResult) {}
            })
        }.walkingSearch(LatLng(TestApp.HOME_LAT, TestApp.HOME_LNG), LatLng(39.906, 116.401))
        Driver.waitUntil("the route") { route != null }
        // The data position is reset to 0 so the read starts where the write began.
        val parcel = Parcel.obtain().apply { route!!.writeToParcel(this, 0); setDataPosition(0) }
        val back = WalkingRouteResult.CREATOR.createFromParcel(parcel)
        assertTrue(route!!.distance > 0 && route!!.paths.size > 1)
        assertEquals(route!!.distance, back.distance)
        assertEquals(route!!.paths.map { it.toString() }, back.paths.map { it.toString() })
        // The error round-trips too; BaseSearchResult is parcelled through WalkingRouteResult.
        assertEquals(ERRORNO.NO_ERROR, back.error)
    }

    // ---- helpers ----

    /** Logs the user in the way the app stores a login (LoginActivity.handleLoginResult: loginConfirm of the cached answer). */
    private fun logIn(mobile: String) {
        // A session token from the server and the user's id go into a login answer of the shape
        // the app caches, and loginConfirm commits it.
        val token = server.login(mobile)
        val id = server.user(mobile)!!.id
        api.login.cacheLoginInfo("""{"code":0,"message":"","object":{"userid":"$id","mobileno":"$mobile","authtoken":"$token","rsacode":"","mAddresses":[]}}""")
        api.login.loginConfirm(true)
    }

    /** The start: the splash, the location permission, the main screen (kept with its controller). */
    private fun main(): ActivityController<MainTabActivity> {
        // The splash is opened through open too, so it is recorded in opened.
        val splash = open(SplashActivity::class.java, Intent(app, SplashActivity::class.java)).get()
        Driver.answerPermissions(splash, grant = true)
        Driver.waitUntil("main screen") { shadowOf(splash).peekNextStartedActivity() != null }
        // The intent the splash started is consumed here to build the main screen.
        return open(MainTabActivity::class.java, shadowOf(splash).nextStartedActivity)
    }

    /**
     * setup() takes the activity through create, start and resume; the controller is recorded in
     * opened.
     */
    private fun <T : Activity> open(cls: Class<T>, intent: Intent) = Robolectric.buildActivity(cls, intent).setup().also { opened += it }

    /** Starts the activity the app asked for last, as the system would. */
    @Suppress("UNCHECKED_CAST")
    private fun <T : Activity> follow(from: Activity): T {
        // The intent is consumed, so a second follow needs a new start; the class comes from the
        // component name, and the cast to T is unchecked.
        val intent = shadowOf(from).nextStartedActivity ?: throw AssertionError("${from.javaClass.simpleName} started nothing")
        return open(Class.forName(intent.component!!.className) as Class<T>, intent).get()
    }

    /** The "use car" button picks the nearest parking with cars and opens its card. */
    private fun pickNearestParking(main: MainTabActivity) {
        val index = main.supportFragmentManager.findFragmentById(R.id.mc_group) as MocarIndexFragment
        // The parking markers must be on the map and a nearest parking known before the button can
        // pick one.
        Driver.waitUntil("parking markers") { index.map.mapModel.markerAdded.active() && index.map.mapModel.nearest != null }
        click(main, R.id.bottom_card_unlock)
        // The card counts as open once it is visible and shows a plate number.
        Driver.waitUntil("parking card") { main.findViewById<View>(R.id.bottom_card).visibility == View.VISIBLE && text(main, R.id.textViewPlateNum).isNotEmpty() }
    }

    /** "Book this car" on the card; the detail screen it opens. */
    private fun bookFromTheCard(main: ActivityController<MainTabActivity>): MocarDetailActivity {
        pickNearestParking(main.get())
        click(main.get(), R.id.buttonUseCar)
        Driver.waitUntil("detail screen") { shadowOf(main.get()).peekNextStartedActivity() != null }
        // The main screen is paused and stopped after the detail screen opens, since the detail
        // covers it.
        return follow<MocarDetailActivity>(main.get()).also { main.pause().stop() } // covered, as Android does
    }

    private fun reserved() = bookFromTheCard(main())

    /** Booked, walked to the car, unlocked: the trip runs. */
    private fun inUse(mobile: String = user): MocarDetailActivity {
        // Moving to the car's parking before unlocking is what keeps the far-away dialog from
        // appearing.
        val detail = reserved()
        Driver.waitUntil("reserved") { text(detail, R.id.buttonUseCarText) == "开锁" }
        drive(39.9060, 116.4010)
        click(detail, R.id.buttonUseCar)
        // Both the server order and the screen title must show the trip in use.
        Driver.waitUntil("in use") { server.currentOrder(mobile)?.status == 0 && detail.title == "用车中" }
        return detail
    }

    /** Takes the device to a place: it reports the new fix once the app's location interval (10 s, MapView) has passed. */
    private fun drive(lat: Double, lng: Double) {
        // 11 s of main-looper time passes first, just over the 10 s interval, so the new position
        // is reported.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11))
        app.moveDevice(lat, lng)
        // The latitude alone tells that the position has arrived.
        Driver.waitUntil("the fix") { locationProvider.location.get()?.latitude == lat }
    }

    @Suppress("UNCHECKED_CAST")
    private fun mapOf(detail: MocarDetailActivity) =
        MocarDetailActivity::class.java.getDeclaredField("map").apply { isAccessible = true }.get(detail) as MapView

    /** A finger's tap: a hidden or disabled view takes none. */
    private fun click(a: Activity, id: Int) {
        val v = a.findViewById<View>(id)
        // Fails with the view's resource name when it is hidden or disabled, where a finger could
        // not tap it.
        assertTrue("${a.resources.getResourceEntryName(id)} can't be tapped", v.isShown && v.isEnabled)
        v.performClick()
        // Idling runs whatever the click posted before the test goes on.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Waits for the dialog with [message] and taps its button [button]. */
    private fun clickInDialog(message: String, button: String, timeoutMs: Long = 15000) {
        val dialog = waitFor("dialog: $message", timeoutMs) {
            // The newest showing dialog whose texts contain the message is chosen.
            ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && Driver.texts(it.window!!.decorView).contains(message) }
        }
        clickText(dialog.window!!.decorView, button)
    }

    private fun clickText(root: View, text: String) {
        // Depth first, the first TextView whose text equals text exactly.
        fun find(v: View): View? = when {
            v is TextView && v.text.toString() == text -> v
            v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it)) }
            else -> null
        }
        var v: View? = find(root) ?: throw AssertionError("no \"$text\" in ${Driver.texts(root)}")
        // Climbs from the text to the nearest clickable ancestor; when none is clickable, v ends
        // null and the !! throws.
        while (v != null && !v.isClickable) v = v.parent as? View
        v!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun <T> waitFor(what: String, timeoutMs: Long = 15000, get: () -> T?): T {
        var got: T? = null
        // The last value seen is kept from the polling, so the non-null value that ended the wait
        // is returned.
        Driver.waitUntil(what, timeoutMs) { got = get(); got != null }
        return got!!
    }

    /**
     * Whole numbers lose their decimals and others keep at most two with trailing zeros dropped:
     * 12.0 gives "12", 12.5 gives "12.50" then "12.5", 12.05 stays "12.05".
     */
    private fun money(v: Double) = if (v == Math.floor(v)) v.toLong().toString() else String.format(java.util.Locale.ROOT, "%.2f", v).trimEnd('0')

    /**
     * A missing view reads as "", as does a view whose text is null.
     */
    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id)?.text?.toString() ?: ""
}
