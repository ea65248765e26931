/*
 * Listens to a stream from api.register and asks a NewTosShowListener to show a terms-of-service
 * dialog when the value from api.tos changes. On each upstream emission, api.tos is refreshed if
 * the user is logged in. switchMap then drops the previous api.tos subscription, so only the
 * latest one is followed. The whole chain is handed to beforeDestroy on lifecycleProvider.
 */
package com.bridevo.mocar.tos

import com.bridevo.mocar.api.api
import com.bridevo.mocar.app.XinteActionAndUiComponentProvider
import com.bridevo.mocar.lib.core.android.app.displayWhileStarted

interface ShowTosLogic : XinteActionAndUiComponentProvider {
    fun tryShowTosDialogsWhenConfigLoadFinished(listener: NewTosShowListener?) {
        with(lifecycleProvider) {
            beforeDestroy(
                    api.register.displayWhileStarted(this)
                            .doOnNext {
                                // The refresh is requested only for a logged-in user, but the
                                // switchMap below subscribes to api.tos either way.
                                if (api.login.loggedIn()) {
                                    api.tos.update()
                                }
                            }
                            .switchMap { api.tos }
                            .distinctUntilChanged()
                            .displayWhileStarted(this)
                            .map {
                                // Shows the dialog only for terms not yet declined that carry a pop-up URL
                                var response = false

                                // When the item or its toNullable() result is null, let yields
                                // null, the == true check fails, and no dialog is requested.
                                if (it?.toNullable()?.let { tosInfo ->
                                            if (tosInfo.readButDisagree) {
                                                false
                                            } else {
                                                val tosUrl = tosInfo.popUrl
                                                if (tosUrl != null) {
                                                    // A null listener skips the callback, but this
                                                    // branch still returns true.
                                                    listener?.onShowDialog(tosUrl)
                                                    return@let true
                                                }
                                                false
                                            }
                                        } == true) {
                                    response = true
                                }
                                response
                            }
                            .subscribe()
            )
        }
    }
}
