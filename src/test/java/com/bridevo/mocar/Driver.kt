/*
 * Drives the app under Robolectric, whose main looper runs only when told to. waitUntil alternates
 * idling that looper with short real sleeps, so background threads can post their results and
 * delayed tasks come due. start and follow create activities through the full lifecycle, with
 * follow consuming the intent the previous activity started. answerPermissions and weChatAnswers
 * deliver what the system or the payment app would send back. texts flattens a view tree into its
 * visible strings for assertions.
 */
package com.bridevo.mocar

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.support.v4.app.ActivityCompat
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.modelpay.PayResp
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit

/** Drives the app under Robolectric as a user would: starts activities, answers permission prompts, waits. */
object Driver {
    /**
     * The running application, cast to TestApp; the cast fails under any other application class.
     */
    val app: TestApp get() = RuntimeEnvironment.getApplication() as TestApp
    val server get() = TestApp.server!!

    /** Idles the main looper until [cond] holds, letting the app's background work reach it. */
    fun waitUntil(what: String = "condition", timeoutMs: Long = 15000, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (cond()) return
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            // The real sleep lets worker threads move on; the looper's clock does not move with
            // it.
            Thread.sleep(20)
            // Advances the looper's clock 20 ms so delayed posts come due, as the sleep alone
            // would not.
            shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS)
        }
    }

    /**
     * setup() takes the activity through create, start, resume and becoming visible; with no
     * intent an explicit one for the class is used.
     */
    fun <T : Activity> start(cls: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(cls, intent ?: Intent(app, cls)).setup().get()

    /** Starts the activity the app asked for last, as the system would. */
    @Suppress("UNCHECKED_CAST")
    fun <T : Activity> follow(from: Activity): T {
        // nextStartedActivity consumes the intent, so each started activity is followed only once;
        // an activity that started nothing fails with its name.
        val intent = shadowOf(from).nextStartedActivity ?: throw AssertionError("${from.javaClass.simpleName} started nothing")
        // Only explicit intents work here: a missing component throws.
        val cls = Class.forName(intent.component!!.className) as Class<T>
        return start(cls, intent)
    }

    /** Answers the app's pending permission prompt, if it shows one, as the user would. */
    fun answerPermissions(activity: Activity, grant: Boolean) {
        // Idling first lets a permission request posted during startup be recorded.
        shadowOf(Looper.getMainLooper()).idle()
        val shadow = shadowOf(activity)
        // When no prompt was shown there is nothing to answer.
        val req = shadow.lastRequestedPermission ?: return
        // Consumes the started-activity record the permission request leaves, so the next peek or
        // follow sees the app's own activity.
        shadow.nextStartedActivity
        val names = req.requestedPermissions
        // The grant is also set on the application, so later permission checks agree with the
        // result delivered.
        if (grant) shadowOf(app).grantPermissions(*names) else shadowOf(app).denyPermissions(*names)
        // One result for each requested name, all granted or all denied.
        val result = IntArray(names.size) { if (grant) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED }
        (activity as ActivityCompat.OnRequestPermissionsResultCallback).onRequestPermissionsResult(req.requestCode, names, result)
    }

    /** What WeChat does once the user leaves it: it opens <package>.wxapi.WXPayEntryActivity with the payment's PayResp. */
    fun weChatAnswers(errCode: Int) {
        // The PayResp with the given error code is written into the extras along with the token
        // key.
        val extras = Bundle().apply {
            PayResp().also { it.errCode = errCode }.toBundle(this)
            putString("wx_token_key", "com.tencent.mm.openapi.token")
        }
        // Sent as the payment app would send it, aimed at the app's own WXPayEntryActivity; the
        // application's shadow records the start.
        MMessageActV2.send(app, MMessageActV2.Args().apply {
            targetPkgName = app.packageName
            targetClassName = "${app.packageName}.wxapi.WXPayEntryActivity"
            content = "weixin://sendresp"
            bundle = extras
            launchMode = 0
        })
        val intent = shadowOf(app).nextStartedActivity
        // The recorded intent is resolved against the manifest to find the entry activity.
        val entry = app.packageManager.resolveActivity(intent, 0)!!.activityInfo
        // The answer comes from outside the app, so an entry activity that is not exported fails
        // here.
        if (!entry.exported) throw AssertionError("${entry.name} is not exported")
        @Suppress("UNCHECKED_CAST")
        start(Class.forName(entry.name) as Class<Activity>, intent)
    }

    /** The visible texts of a view tree, in order. */
    fun texts(v: View): List<String> = when {
        // Only the view's own visibility is checked, but recursion stops at a hidden group, so
        // nothing below it counts.
        v.visibility != View.VISIBLE -> emptyList()
        // Blank texts are dropped, so empty labels do not shift the positions tests index into.
        v is TextView -> listOfNotNull(v.text?.toString()?.takeIf { it.isNotBlank() })
        // Children are walked in order, depth-first, matching the layout's reading order.
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }
}
