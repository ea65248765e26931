/*
 * Base activity whose preCreateView checks a screen before its views are built. When location and
 * config are required and location.isInitialNull() is true, it opens the splash screen with the
 * current intent and finishes. Otherwise it calls checkRefreshedOrRefresh. When login is required,
 * it finishes if logged out and keeps watching login state. Pause and resume are reported to Umeng
 * analytics.
 */
package com.bridevo.mocar.app

import android.annotation.SuppressLint
import android.os.Bundle
import com.bridevo.mocar.R
import com.bridevo.mocar.api.api
import com.bridevo.mocar.lib.core.android.res
import com.bridevo.mocar.location.locationProvider
import com.bridevo.mocar.splash.SplashActivityBase
import com.bridevo.mocar.splash.SplashActivityGuardedCode
import com.bridevo.mocar.ui.theme.app.XinteThemeActivity
import com.umeng.analytics.MobclickAgent

@SuppressLint("Registered")
public open class XinteActivityBeforeSplash(
    @JvmField
    val requireValidLocationAndConfig: Boolean,
    @JvmField
    val requireLogin: Boolean
) : XinteThemeActivity() {

    override val blockingProgressDialogDefaultText: String
        get() = res.getString(R.string.loading_toast_default_text)


    /**
     * Returns true when it finished the activity for being logged out, so callers know to stop
     * further setup.
     */
    fun ifNotLoginFinishSelf(): Boolean {
        if (!api.login.loggedIn()) {
            finish()
            return true
        }
        return false
    }

    override fun preCreateView(sis: Bundle?) {
        super.preCreateView(sis)
        if (requireValidLocationAndConfig) {
            if (locationProvider.location.isInitialNull()) {
                startActivity(SplashActivityBase.newIntent(oldIntent = intent))
                finish()
                // The early return skips the login check, because the activity is already closing.
                return
            }
            SplashActivityGuardedCode.checkRefreshedOrRefresh()
        }
        // It subscribes only when already logged in. beforeDestroy ties the disposable to the
        // activity, so a later logout finishes the screen.
        if (requireLogin && !ifNotLoginFinishSelf()) {
            val disposable = api.login.loggedInObservable.subscribe {
                ifNotLoginFinishSelf()
            }
            beforeDestroy(disposable)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(this)
    }

    fun performAction(action: String, h5Title: String): Boolean {
        return true
    }

}
