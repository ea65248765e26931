/*
 * Makes the home button toggle the drawer only for logged-in users and starts login for anyone
 * else. It also locks the drawer closed whenever the login observable reports a logged-out state.
 * Both subscriptions go to activity.beforeDestroy so that they end with the activity.
 */
package com.bridevo.mocar

import android.widget.ImageView
import com.bridevo.mocar.api.api
import com.bridevo.mocar.app.XinteActivity
import com.bridevo.mocar.lib.core.android.app.AndroidLifecycleProvider
import com.bridevo.mocar.passport.activity.LoginActivity

class HomeNavigationButtonLogic(val activity: XinteActivity, drawer: HomeDrawerLogic, val home: ImageView) {
    init {

        val disposable = api.login.loggedInObservable.subscribe()
        activity.beforeDestroy(disposable)

        home.setOnClickListener({
            if (reactOnValidUserPreconditions(activity)) {
                drawer.toggleDrawer()
            }
        })

        val disposable2 = api.login.loggedInObservable.subscribe { isLoggedIn ->
            drawer.lockDrawer(!isLoggedIn)
        }
        activity.beforeDestroy(disposable2)
    }

    /**
     * True when logged in; otherwise starts login and returns false so the caller skips its
     * action.
     */
    fun reactOnValidUserPreconditions(provider: AndroidLifecycleProvider) : Boolean {
        if(!api.login.loggedIn()) {
            LoginActivity.doLogin(provider.activityOrNull)
            return false
        }
        return true
    }
}
