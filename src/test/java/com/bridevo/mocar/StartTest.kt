/*
 * Each test starts an activity through Driver, answers the location permission, waits until the
 * screen has started its next activity and then checks that intent or the screen it opens. The
 * splash needs the config from the server for the device's current place before it moves on.
 * Api.debugApiBase holds the server's base URL as a preference property. One test points it at a
 * closed port to reach the retry dialog, then back at the running server. The tap and find helpers
 * search a view tree by its exact text.
 */
package com.bridevo.mocar

import android.databinding.DataBindingUtil
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.bridevo.mocar.api.Api
import com.bridevo.mocar.api.api
import com.bridevo.mocar.databinding.MainTabActivityBinding
import com.bridevo.mocar.lib.core.android.property.PreferenceInitialNullableProperty
import com.bridevo.mocar.location.CoordinateType
import com.bridevo.mocar.location.Location
import com.bridevo.mocar.location.locationProvider
import com.bridevo.mocar.setting.SettingsActivity
import com.bridevo.mocar.splash.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.net.ServerSocket

/**
 * The start: launcher SplashActivity (location permission, config from the server) -> MainTabActivity; other
 * screens send the user back to the splash while there is no location. Each test is a fresh start of the process.
 */
@RunWith(FreshProcessRunner::class)
@Config(application = TestApp::class)
class StartTest {
    /**
     * The stored location is marked stale and lies elsewhere, so the expected config can only come
     * from the device's current location.
     */
    @Test
    fun launcherReachesTheMainScreenWithTheConfigOfTheDevicesFreshLocation() {
        // A location kept from an earlier run (Shenzhen, stale); the device is in Shanghai now.
        (locationProvider.location as PreferenceInitialNullableProperty<Location>)
            .update(Location(22.5431, 114.0579, CoordinateType.GCJ02).copy(stale = true))
        Driver.app.moveDevice(31.2304, 121.4737)
        val splash = Driver.start(SplashActivity::class.java)
        Driver.answerPermissions(splash, grant = true)
        // peek leaves the started intent in the queue for the next line to take.
        Driver.waitUntil("main screen") { shadowOf(splash).peekNextStartedActivity() != null }
        val main: MainTabActivity = Driver.follow(splash)
        assertTrue(splash.isFinishing)
        assertTrue(Driver.app.isForeground)
        // The city code and a stale flag of 0 show that the config belongs to the device's current
        // place and not to the stored one.
        assertEquals("021", api.config.get()?.cityCode)
        assertEquals(0, api.config.get()?.stale)
        // The content view's first child must carry a MainTabActivityBinding whose root is the
        // R.id.root view, so the layout was inflated through data binding.
        val content = main.findViewById<ViewGroup>(android.R.id.content).getChildAt(0)
        assertSame(main.findViewById<View>(R.id.root), DataBindingUtil.getBinding<MainTabActivityBinding>(content)!!.root)
        assertTrue(Driver.texts(main.window.decorView).contains("立即用车"))
    }

    @Test
    fun withoutTheServerAndNoCachedConfigTheSplashOffersRetry() {
        // Port 0 makes the system pick a free port, and the socket is closed at once, so nothing
        // listens there and the config request cannot connect.
        Api.debugApiBase!!.update("http://127.0.0.1:" + ServerSocket(0).use { it.localPort })
        val splash = Driver.start(SplashActivity::class.java)
        Driver.answerPermissions(splash, grant = true)
        Driver.waitUntil("the network dialog") { splash.showingDialog != null }
        val dialog = splash.showingDialog!!
        assertEquals(listOf(Driver.app.getString(R.string.network_unavailable), "取消", "重试"), Driver.texts(dialog.window!!.decorView))
        // The base goes back to the running server before the tap, so the retried request reaches
        // it.
        Api.debugApiBase!!.update(TestApp.server!!.baseUrl)
        tap(dialog.window!!.decorView, "重试")
        Driver.waitUntil("main screen") { shadowOf(splash).peekNextStartedActivity() != null }
        assertEquals(MainTabActivity::class.java.name, shadowOf(splash).nextStartedActivity.component?.className)
        // Without a moveDevice call the device stays at TestApp's home location, whose config
        // carries city code 010.
        assertEquals("010", api.config.get()?.cityCode)
    }

    @Test
    fun withTheLocationPermissionDeniedTheSplashSendsTheUserToTheAppsSettings() {
        val splash = Driver.start(SplashActivity::class.java)
        Driver.answerPermissions(splash, grant = false)
        Driver.waitUntil("the settings dialog") { splash.showingDialog != null }
        val dialog = splash.showingDialog!!
        assertTrue(Driver.texts(dialog.window!!.decorView).contains(Driver.app.getString(R.string.gps_neverlocation_hint)))
        tap(dialog.window!!.decorView, "确定")
        Driver.waitUntil("the app's settings") { shadowOf(splash).peekNextStartedActivity() != null }
        val settings = shadowOf(splash).nextStartedActivity
        // The dialog's confirm button opens the system details page for this package, where the
        // user can grant the denied permission.
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.action)
        assertEquals("package:" + Driver.app.packageName, settings.dataString)
    }

    @Test
    fun withoutALocationAnotherScreenGoesBackThroughTheSplashAndReturns() {
        val settings = Driver.start(SettingsActivity::class.java)
        // Without a stored location, the settings screen finishes as soon as it is created and
        // starts the splash.
        assertTrue(settings.isFinishing)
        val splash: SplashActivity = Driver.follow(settings)
        Driver.answerPermissions(splash, grant = true)
        Driver.waitUntil("the screen the user asked for") { shadowOf(splash).peekNextStartedActivity() != null }
        // After the permission, the splash starts the screen that was first asked for instead of
        // the main screen.
        assertEquals(SettingsActivity::class.java.name, shadowOf(splash).nextStartedActivity.component?.className)
    }

    /** Taps the view that shows [text], as the user would. */
    private fun tap(root: View, text: String) = find(root, text)!!.performClick()

    /**
     * Searches depth first for the first TextView whose whole text equals [text]; tap clicks that
     * view itself, not a clickable parent.
     */
    private fun find(v: View, text: String): View? = when {
        v is TextView && v.text.toString() == text -> v
        v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it), text) }
        else -> null
    }
}
