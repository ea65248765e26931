/*
 * Walks the app from its launcher as a user would: grants each permission request, waits up to 5 s
 * for the next started screen and follows it. Each screen reached is printed with its visible
 * texts and saved as a PNG; the walk ends at the first screen that starts nothing.
 */
package com.bridevo.mocar

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start (README): Robolectric hosts the app as a device would. TestApp starts the server stand-in, points the
 * settings at it and gives the device a location; this launches the manifest's launcher, grants the location
 * permission as the user would, follows each activity the app starts, and prints every screen (its activity and
 * visible texts) with a PNG of it under target/screens/.
 */
@RunWith(FreshProcessRunner::class)
@Config(application = TestApp::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {
    @Test
    fun start() {
        val launch = Driver.app.packageManager.getLaunchIntentForPackage(Driver.app.packageName)!!
        var activity: Activity = Driver.start(Class.forName(launch.component!!.className) as Class<Activity>, launch)
        var n = 1
        while (true) {
            Driver.answerPermissions(activity, grant = true)
            // runCatching turns the 5000 ms timeout into a result, so the last screen is still
            // shown before the loop ends.
            val next = runCatching { Driver.waitUntil("the next screen", 5000) { shadowOf(activity).peekNextStartedActivity() != null } }
            show(n++, activity)
            if (next.isFailure) break
            activity = Driver.follow(activity)
        }
    }

    private fun show(n: Int, activity: Activity) {
        val root = activity.window.decorView
        println("== screen $n: ${activity.javaClass.name}\n   ${Driver.texts(root)}")
        // At least 1x1, since a bitmap of zero width or height cannot be created.
        val bitmap = Bitmap.createBitmap(maxOf(root.width, 1), maxOf(root.height, 1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // Named by order and class, e.g. target/screens/1-SplashActivity.png.
        val file = File("target/screens/$n-${activity.javaClass.simpleName}.png").apply { parentFile.mkdirs() }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("   $file")
    }
}
