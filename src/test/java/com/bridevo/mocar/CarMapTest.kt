/*
 * Tests the main screen's car map end to end under Robolectric at a fixed 360×740 dp screen,
 * placing the device at a chosen point before each start. Markers are read from the index
 * fragment's map model, where zoomed in each carries a parking location and zoomed out an open
 * city. Taps are real touch events sent to a marker's point on screen, and the bottom card is
 * checked through its visible texts in order. The camera is moved through the map view directly,
 * and the server's outages set makes chosen request paths fail. Every check waits through
 * Driver.waitUntil because markers, cards and toasts arrive from background loads.
 */
package com.bridevo.mocar

import android.app.Activity
import android.os.Looper
import android.os.SystemClock
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import com.bridevo.mocar.location.locationProvider
import com.bridevo.mocar.map.MidMap
import com.bridevo.mocar.mocar.data.MocarOpenCity
import com.bridevo.mocar.mocar.data.MocarParkingLocation
import com.bridevo.mocar.mocar.ui.MocarIndexFragment
import com.bridevo.mocar.splash.SplashActivity
import com.bridevo.mocar.web.WebViewIntent
import com.tencent.tencentmap.mapsdk.maps.CameraUpdateFactory
import com.tencent.tencentmap.mapsdk.maps.TextureMapView
import com.tencent.tencentmap.mapsdk.maps.model.LatLng
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** The car map and the parking card, from the start: the main screen's map, its markers and the card. */
@RunWith(FreshProcessRunner::class)
@Config(application = TestApp::class, qualifiers = "w360dp-h740dp")
class CarMapTest {
    // 天安门东 (3 free cars of two types), 前门 (none), 上海人民广场 and the centre of 深圳 (a city without parkings), as in the data file
    private val tiananmenEast = LatLng(39.9060, 116.4010)
    private val qianmen = LatLng(39.8990, 116.3980)
    private val shenzhen = LatLng(22.5431, 114.0579)

    /** Starts the app on a device standing at [at]. */
    private fun startMain(at: LatLng = LatLng(TestApp.HOME_LAT, TestApp.HOME_LNG)): MainTabActivity {
        // The device is moved and a new fix requested before the splash starts, so the map's first
        // location is already the chosen point.
        Driver.app.moveDevice(at.latitude, at.longitude)
        locationProvider.requestNew()
        val splash = Driver.start(SplashActivity::class.java)
        Driver.answerPermissions(splash, grant = true)
        Driver.waitUntil("main screen") { shadowOf(splash).peekNextStartedActivity() != null }
        return Driver.follow(splash)
    }

    /**
     * The index fragment is looked up in the mc_group container; the cast fails if another
     * fragment sits there.
     */
    private val MainTabActivity.index get() = supportFragmentManager.findFragmentById(R.id.mc_group) as MocarIndexFragment
    /**
     * The first map view found depth-first in the window; !! throws if none is laid out.
     */
    private val MainTabActivity.mapView get() = find(window.decorView, TextureMapView::class.java)!!
    /**
     * Sorted by parkingId so the order does not depend on marker order; the list asserted in the
     * first test relies on it.
     */
    private fun MainTabActivity.parkings() = index.map.markers().mapNotNull { it.data as? MocarParkingLocation }.sortedBy { it.parkingId }
    /**
     * City names sorted by String comparison, so the expected list must follow that order.
     */
    private fun MainTabActivity.cities() = index.map.markers().mapNotNull { (it.data as? MocarOpenCity)?.cityName }.sorted()
    private fun MainTabActivity.card() = Driver.texts(findViewById(R.id.bottom_card))
    /**
     * Centre and zoom are read from the MidMap held in mysteryDebugObject.
     */
    private fun MainTabActivity.camera() = (index.map.mysteryDebugObject as MidMap).mapStatus()
    /**
     * Moves the camera at once, without animation, so the change shows up on the next map update.
     */
    private fun MainTabActivity.moveCamera(to: LatLng, zoom: Float) = mapView.map.moveCamera(CameraUpdateFactory.newLatLngZoom(to, zoom))

    /**
     * Depth-first and pre-order: a matching view wins over its children, and leaves that are not
     * groups give null.
     */
    private fun <T : View> find(v: View, cls: Class<T>): T? = if (cls.isInstance(v)) cls.cast(v) else
        (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it), cls) } }

    /** A finger's tap at a point of the window. */
    private fun tap(activity: Activity, x: Float, y: Float) {
        // Down and up share one down time and are 50 ms apart, a short tap rather than a long
        // press.
        val t = SystemClock.uptimeMillis()
        activity.window.decorView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        activity.window.decorView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0))
        // Idling runs the click handlers the touch events posted.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Taps the map where a place lies, once a marker is drawn there. */
    private fun MainTabActivity.tapMapAt(p: LatLng) {
        // Recomputed at each use because the camera may move while the marker is awaited.
        fun at() = mapView.map.toScreenLocation(p)
        Driver.waitUntil("a marker at $p") {
            // A drawn marker is a visible ImageView child of the map view with positive z, whose
            // pivot point (translation plus pivot) lies within 1 px of the place's screen point.
            index.map.mapModel.markerAdded.active() && (0 until mapView.childCount).map { mapView.getChildAt(it) }.any {
                it is ImageView && it.visibility == View.VISIBLE && it.z > 0 && Math.hypot((it.translationX + it.pivotX - at().x).toDouble(), (it.translationY + it.pivotY - at().y).toDouble()) < 1
            }
        }
        // toScreenLocation is relative to the map view, so its window origin is added; a point at
        // (180, 300) on a map starting at (0, 72) is tapped at (180, 372).
        val origin = IntArray(2).also { mapView.getLocationInWindow(it) }
        tap(this, origin[0] + at().x, origin[1] + at().y)
    }

    /** Does [action], then waits until the map has loaded its markers anew. */
    private fun MainTabActivity.thenTheMarkersReload(action: () -> Unit) {
        var reloaded = false
        // skip(1) drops the first emission so that only a change after subscribing counts, and an
        // entering change marks the reload.
        val changes = index.map.mapModel.markerAdded.changes.skip(1).subscribe { if (it.isEnter) reloaded = true }
        action()
        Driver.waitUntil("the markers reloaded") { reloaded }
        // Disposed so the counter stops listening once this wait is over.
        changes.dispose()
    }

    private fun key(activity: Activity, code: Int) {
        // Down then up, as a hardware key press is delivered.
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, code))
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, code))
    }

    @Test
    fun zoomedInTheMapHoldsTheCitysParkingsWithTheirFreeCarCounts() {
        val main = startMain(qianmen)
        // The device stands in Beijing, whose four parkings are loaded once zoomed in.
        Driver.waitUntil("the parkings") { main.parkings().size == 4 }
        // Pairs follow parkingId order from parkings(), each with its count of free cars.
        assertEquals(listOf("天安门东停车场" to 3, "王府井停车场" to 1, "西单停车场" to 1, "前门停车场" to 0),
            main.parkings().map { it.name to it.parkingCount })
        // the device stands at 前门, which has no free car: the closest-car title goes to the nearest parking with cars
        assertEquals("天安门东停车场", (main.index.map.mapModel.nearest?.data as MocarParkingLocation).name)
    }

    @Test
    fun zoomedOutTheMapHoldsTheOpenCities_tappingOneZoomsToItsParkings_locateMeComesBack() {
        val main = startMain()
        Driver.waitUntil("the parkings") { main.parkings().isNotEmpty() }
        // Zoom 4 is far enough out for the map to switch from parkings to open cities.
        main.moveCamera(LatLng(TestApp.HOME_LAT, TestApp.HOME_LNG), 4f)
        Driver.waitUntil("the open cities") { main.cities() == listOf("上海市", "北京市", "深圳市") }

        val shanghai = LatLng(31.2304, 121.4737)
        main.tapMapAt(shanghai)
        Driver.waitUntil("Shanghai's parkings around the city's centre") {
            // Tapping a city moves the camera to that city's exact centre, so its latitude is
            // compared without tolerance.
            main.parkings().map { it.name to it.parkingCount } == listOf("人民广场停车场" to 1) && main.camera().center.latitude == shanghai.latitude
        }
        // The city tap zooms in to 18, which shows parkings again.
        assertEquals(18f, main.camera().zoom)

        main.findViewById<View>(R.id.map_location_button).performClick()
        // The locate button brings the camera back to the device and Beijing's four parkings.
        Driver.waitUntil("Beijing's parkings around the device") { main.parkings().size == 4 && main.camera().center.latitude == TestApp.HOME_LAT }
        assertEquals(TestApp.HOME_LNG, main.camera().center.longitude, 1e-9)
    }

    @Test
    fun mapErrorsShowTheirToasts() {
        // Each path in outages fails on the server until it is removed.
        val server = TestApp.server!!
        server.outages += "/api/mocar/parking/location/list"
        val main = startMain()
        // A failed parking list shows the service-unavailable toast.
        Driver.waitUntil("the list's error") { ShadowToast.getTextOfLatestToast() == main.getString(R.string.service_unavailable) }
        // Cleared so the next loads succeed and only the chosen failure is tested.
        server.outages.clear()

        main.moveCamera(shenzhen, 18f)
        // This city has no parkings, so moving there zoomed in gives the empty-city toast.
        Driver.waitUntil("the empty city's toast") { ShadowToast.getTextOfLatestToast() == "当前城市暂无可用车辆" }

        server.outages += "/ws/geocoder"
        main.moveCamera(tiananmenEast, 18f)
        // With the geocoder failing, a move to a place with parkings gives the network toast.
        Driver.waitUntil("the geocoder's error") { ShadowToast.getTextOfLatestToast() == "网络错误" }
    }

    @Test
    fun tappingAParkingShowsItsCarsInTheCard() {
        val main = startAtTiananmenEastAndTapIt()
        // two car types; the first (北汽新能源EU5, c1 and c2) shows its car with the most energy, c1
        assertEquals(2, main.findViewById<ViewPager>(R.id.viewPagerCars).adapter!!.count)
        // card() keeps only visible, non-blank texts in tree order, so a hidden field drops out of
        // this list.
        assertEquals(listOf("天安门东停车场", "北汽新能源EU5 · 白色 · 5座", "1元/公里 + 0.15元/分钟", "计费规则", "2元/单 不计免赔",
            "京A·D1001", "360 公里", "共2辆", "预约此车"), main.card())
    }

    @Test
    fun aParkingWithoutFreeCarsShowsItsEmptyCard() {
        val main = startMain(qianmen)
        main.tapMapAt(qianmen)
        // Waits for the card to show before reading it.
        Driver.waitUntil("the parking card") { main.findViewById<View>(R.id.bottom_card).visibility == View.VISIBLE }
        assertEquals(listOf("前门停车场", "北京市东城区前门大街1号", "该网点暂无可用车辆"), main.card())
    }

    @Test
    fun theCardPicksCarsAndTypesAndOpensThePricingAndInsurancePages() {
        val main = startAtTiananmenEastAndTapIt()
        val list = main.findViewById<RecyclerView>(R.id.listViewCars)
        main.findViewById<View>(R.id.viewSelectedCar).performClick()
        // Opening the selected-car view lists this type's two cars.
        Driver.waitUntil("the car list") { list.visibility == View.VISIBLE && list.childCount == 2 }
        assertEquals(listOf("京A·D1001", "京A·D1002"), (0 until 2).map { Driver.texts(list.getChildAt(it))[0] })
        list.getChildAt(1).performClick()
        // Tapping the modal area behind the card collapses the list and keeps the car picked.
        main.findViewById<View>(R.id.bottom_card_modal).performClick()
        Driver.waitUntil("the list collapsed") { list.visibility == View.GONE }
        // Entries 5 and 6 of the card are the plate and range, as in the full list for the first
        // type.
        assertEquals(listOf("京A·D1002", "250 公里"), main.card().subList(5, 7))

        // Moving to the second car type rebuilds the card; its list has no count entry.
        main.findViewById<ViewPager>(R.id.viewPagerCars).currentItem = 1
        assertEquals(listOf("天安门东停车场", "荣威Ei5 · 蓝色 · 5座", "1.2元/公里 + 0.2元/分钟", "计费规则", "3元/单 不计免赔",
            "京A·D2003", "330 公里", "预约此车"), main.card())

        main.findViewById<View>(R.id.textViewPriceDetailLink).performClick()
        val pricing = shadowOf(main).nextStartedActivity.getStringExtra(WebViewIntent.KEY_URL)!!
        // The pricing link carries the shown car type, here the second, 2.
        assertTrue(pricing, pricing.contains("/h5/pricing_rules/") && pricing.contains("carTypeId=2"))
        main.findViewById<View>(R.id.textViewInsuranceDescription).performClick()
        assertTrue(shadowOf(main).nextStartedActivity.getStringExtra(WebViewIntent.KEY_URL)!!.contains("/h5/helps/"))
    }

    @Test
    fun backOrAMapTapClearsTheSelection() {
        val main = startAtTiananmenEastAndTapIt()
        val card = main.findViewById<View>(R.id.bottom_card)
        // back moves the map to where it stood and loads its markers again
        main.thenTheMarkersReload { key(main, KeyEvent.KEYCODE_BACK) }
        assertEquals(View.GONE, card.visibility)
        // Back is used up by closing the card, so the activity stays open.
        assertTrue(!main.isFinishing)
        // the pin leaves the parking (where it stood as a marker above it) for the map's centre
        Driver.waitUntil("the pin back") { main.findViewById<View>(R.id.pin_parent).visibility == View.VISIBLE }

        main.tapMapAt(tiananmenEast)
        Driver.waitUntil("the card again") { card.visibility == View.VISIBLE }
        // a tap on the map away from the markers, below the status bar (and off the drawer's edge)
        val bar = main.findViewById<View>(R.id.viewStatusBarParent)
        // Taps at three quarters of the bar's width, 20 px below the bar's bottom in window
        // coordinates; with a 360 px bar that is x 270.
        tap(main, bar.width * 0.75f, IntArray(2).also { bar.getLocationInWindow(it) }[1] + bar.height + 20f)
        Driver.waitUntil("the card gone after a map tap") { card.visibility == View.GONE }
    }

    @Test
    fun tappingAnotherParkingWhileACardIsOpenSelectsIt() {
        val nearXidan = LatLng(39.9075, 116.3746)
        val main = startMain(nearXidan)
        // Zoom 12 keeps both nearby parkings on screen so each can be tapped without moving the
        // camera.
        main.moveCamera(nearXidan, 12f)
        // A parking counts as shown once the card names it and its selected marker has a route
        // action.
        fun shown(name: String) = main.card().firstOrNull() == name && main.index.map.mapModel.markerSelected.dataOrNull?.showRouteAction != null
        main.tapMapAt(LatLng(39.9140, 116.4110))
        Driver.waitUntil("王府井's card and route") { shown("王府井停车场") }
        main.tapMapAt(LatLng(39.9070, 116.3740))
        // a marker reload started by the switch would drop the selection before its route is shown
        Driver.waitUntil("西单's card and route") { shown("西单停车场") }
        assertEquals(listOf("京A·D1005", "210 公里"), main.card().subList(5, 7))
        // The selection must hold the second parking's marker after the switch.
        assertEquals("西单停车场", (main.index.map.mapModel.markerSelected.data().markerOption.data as MocarParkingLocation).name)
        // Back closes the card, not the activity.
        key(main, KeyEvent.KEYCODE_BACK)
        Driver.waitUntil("the card closed") { main.findViewById<View>(R.id.bottom_card).visibility == View.GONE }
        assertTrue(!main.isFinishing)
    }

    /**
     * Starts at the parking with free cars, taps its marker and waits for the card.
     */
    private fun startAtTiananmenEastAndTapIt(): MainTabActivity {
        val main = startMain(tiananmenEast)
        main.tapMapAt(tiananmenEast)
        Driver.waitUntil("the parking card") { main.findViewById<View>(R.id.bottom_card).visibility == View.VISIBLE }
        return main
    }
}
