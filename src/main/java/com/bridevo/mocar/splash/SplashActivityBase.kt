/*
 * Splash screen base that reads its launch extras, waits for the location permission outcome, then
 * refreshes config through SplashActivityGuardedCode before opening the next screen. preCreateView
 * stores the extras that startHomeActivityAndFinishSelf later uses to choose the next activity.
 * tryGetLocationPermissionThenGetConfig starts the sequence, and the overridden permission
 * callbacks either run the refresh or show a blocking dialog. Every dialog goes through
 * managedDialog, so showingDialog holds the one currently open, and the retry button restarts the
 * whole sequence.
 */
package com.bridevo.mocar.splash

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.support.v4.app.ActivityCompat
import android.support.v7.app.AlertDialog
import com.bridevo.mocar.MainTabActivity
import com.bridevo.mocar.R
import com.bridevo.mocar.api.api
import com.bridevo.mocar.app.XinteActivityBeforeSplash
import com.bridevo.mocar.lib.core.android.app.TitleAction
import com.bridevo.mocar.lib.core.android.app.androidApp
import com.bridevo.mocar.lib.core.android.app.appDetailSettingsIntent
import com.bridevo.mocar.lib.core.android.res
import com.bridevo.mocar.location.locationProvider
import com.bridevo.utils.extensions.startGpsSettingsActivity
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer

open class SplashActivityBase : XinteActivityBeforeSplash(false, false) {
    var showingDialog: AlertDialog? = null
    var oldIntent: Intent? = null
    var weChatDeepLink: String = ""

    override fun preCreateView(sis: Bundle?) {
        super.preCreateView(sis)

        // Written into the companion, so the value is shared by all instances and read through
        // launchedByWeChat; a missing extra gives false.
        _launchedByWeChat = intent.getBooleanExtra(launchedByWeChatIntentKey, false)

        // An absent extra becomes an empty string, which is passed unchanged to
        // MainTabActivity.newIntent.
        weChatDeepLink = if (intent.hasExtra(launchedByWeChatDeepLinkIntentKey)) {
            intent.getStringExtra(launchedByWeChatDeepLinkIntentKey)
        } else {
            ""
        }

        // The saved intent is kept only if it resolves to an activity in this app's own package;
        // an intent resolving to another package becomes null, so the main tab screen is opened
        // instead.
        oldIntent = if (intent.hasExtra(oldIntentKey)) {
            (intent.getParcelableExtra<Parcelable>(oldIntentKey) as Intent)
                .takeIf { it.resolveActivity(packageManager)?.packageName == packageName }
        } else {
            null
        }
    }

    /**
     * Clears the field on dismiss so showingDialog never points at a closed dialog.
     */
    private fun managedDialog(a: AlertDialog) {
        showingDialog = a
        a.setOnDismissListener { showingDialog = null }
    }

    fun tryGetLocationPermissionThenGetConfig() {
        requestLocationPermission()
    }

    override fun onLocationPermissionGot() {
        // On error, a missing location shows the location dialog; a location with no config shows
        // the retry dialog; if both exist, the error is ignored and the home screen opens with the
        // existing config.
        beforeDestroy(SplashActivityGuardedCode
            .refreshOrMarkFreshIfNonEmpty()
            .subscribe(Action { startHomeActivityAndFinishSelf() }, Consumer { err ->
                if (locationProvider.location.isInitialNull()) {
                    showGetLocationFailedDialog()
                } else {
                    if (api.config.isInitialNull()) {
                        showGetConfigFailedDialog(err)
                    } else {
                        // ignore error.
                        startHomeActivityAndFinishSelf()
                    }
                }
            })
        )
    }

    /**
     * A kept old intent takes precedence over the main tab screen.
     */
    open fun startHomeActivityAndFinishSelf() {
        val nextIntent = oldIntent
            ?: MainTabActivity.newIntent(weChatDeepLink)

        ActivityCompat.startActivity(this, nextIntent, null)

        // Finishing removes the splash from the back stack, so back does not return here.
        finish()
    }

    override fun onLocationPermissionDenied() {
        showEnableLocationPermissionDialog()
    }

    override fun onLocationPermissionNeverAskAgain() {
        showEnableLocationPermissionDialog()
    }

    /**
     * Not cancelable, so the user must pick: OK opens the app's settings page without finishing,
     * and cancel closes the splash.
     */
    private fun showEnableLocationPermissionDialog() {
        managedDialog(alert(
            message = res.getString(R.string.gps_neverlocation_hint)!!,
            positive = TitleAction(R.string.ok) { startActivity(appDetailSettingsIntent()) },
            negative = TitleAction(R.string.cancel) { finish() },
            cancelable = false,
            cancelOnOutside = false
        ))
    }

    private fun showGetLocationFailedDialog() {
        managedDialog(alert(
            title = res.getString(R.string.gps_dialog_title)!!,
            message = res.getString(R.string.gps_dialog_message)!!,
            positive = TitleAction(R.string.ok) { startGpsSettingsActivity() },
            negative = TitleAction(R.string.cancel) { finish() },
            cancelable = false,
            cancelOnOutside = false
        ))
    }

    /**
     * Retry reruns the permission request and the config refresh from the start.
     */
    private fun showGetConfigFailedDialog(error: Throwable) {
        managedDialog(alert(
            message = res.getString(R.string.network_unavailable)!!,
            positive = TitleAction(R.string.retry) { tryGetLocationPermissionThenGetConfig() },
            negative = TitleAction(R.string.cancel) { finish() },
            cancelable = false,
            cancelOnOutside = false
        ))
    }

    companion object {
        private const val launchedByWeChatIntentKey = "launchedByWeChat"
        private const val launchedByWeChatDeepLinkIntentKey = "launchedByWeChatDeepLink"
        private const val oldIntentKey = "oldIntent"

        var _launchedByWeChat = false

        @JvmStatic
        val launchedByWeChat: Boolean
            get() = _launchedByWeChat

        /**
         * The deep link extra is always written, even when empty; the old intent is written only
         * when non-null, matching the hasExtra checks in preCreateView.
         */
        @JvmStatic
        fun newIntent(parent: Context, launchedByWeChat: Boolean = false, launchedByWeChatDeepLink: String = "", oldIntent: Intent? = null) =
                Intent(parent, SplashActivity::class.java).apply {
                    putExtra(launchedByWeChatIntentKey, launchedByWeChat)
                    putExtra(launchedByWeChatDeepLinkIntentKey, launchedByWeChatDeepLink)
                    if (oldIntent != null)
                        putExtra(oldIntentKey, oldIntent)
                }

        /**
         * Same as the overload above, with the application context androidApp as the parent.
         */
        @JvmStatic
        fun newIntent(launchedByWeChat: Boolean = false, launchedByWeChatDeepLink: String = "", oldIntent: Intent? = null) =
                newIntent(androidApp, launchedByWeChat, launchedByWeChatDeepLink, oldIntent)
    }
}
