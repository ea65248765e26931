package com.bridevo.mocar

import android.Manifest
import com.bridevo.mocar.api.api
import com.bridevo.mocar.splash.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = TestApp::class)
class StartTest {
    @Test
    fun launcherReachesTheMainScreenWithTheServersConfig() {
        val splash = Driver.start(SplashActivity::class.java)
        Driver.answerPermissions(splash, grant = true)
        Driver.waitUntil("main screen") { org.robolectric.Shadows.shadowOf(splash).peekNextStartedActivity() != null }
        val main: MainTabActivity = Driver.follow(splash)
        assertTrue(splash.isFinishing)
        assertEquals("010", api.config.get()?.cityCode)
        println(Driver.texts(main.window.decorView))
    }
}
