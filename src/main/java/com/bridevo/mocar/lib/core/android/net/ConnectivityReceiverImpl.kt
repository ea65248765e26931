/*
 * Keeps an observable snapshot of the active network. It reads ConnectivityManager once at
 * construction and again on each connectivity broadcast. Changes go into a behavior property that
 * starts at None and receives all subscribers. Only create() registers the inner receiver with the
 * application.
 */
package com.bridevo.mocar.lib.core.android.net

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.NetworkInfo

import com.bridevo.mocar.lib.core.android.app.androidApp
import com.bridevo.mocar.lib.core.android.property.BehaviorObservableProperty
import com.gojuno.koptional.None
import com.gojuno.koptional.Optional
import com.gojuno.koptional.toOptional

import io.reactivex.Observer

class ConnectivityReceiverImpl : ConnectivityReceiver() {

    /**
     * Declared before init, so it already exists when updateNetworkInfo reads it.
     */
    val store = BehaviorObservableProperty<Optional<NetworkInfo>>(None)

    val br = Br()

    override fun subscribeActual(observer: Observer<in Optional<NetworkInfo>>) {
        store.subscribeActualOnlyUsedWhenBridging(observer)
    }

    override fun get() = store.get()

    init {
        updateNetworkInfo()
    }

    /**
     * 回调的时机是在 UI Thread 上
     */
    inner class Br : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            updateNetworkInfo()
        }
    }

    private fun updateNetworkInfo() {
        val cm = androidApp.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val t1 = cm.activeNetworkInfo
        val t2 = get().toNullable()
        // Publishes when exactly one side is null or any compared field differs, so a repeated
        // broadcast for an unchanged network emits nothing, and so does the case where both sides
        // are null.
        if ((t1 != null || t2 != null) && (t1 == null || t2 == null || t1.detailedState != t2.detailedState || t1.state != t2.state || t1.subtype != t2.subtype || t1.type != t2.type || t1.reason != t2.reason || t1.extraInfo != t2.extraInfo)) {
            store.update(t1.toOptional())
        }
    }

    companion object {

        /**
         * 需要在主线程中调用
         */
        fun create(): ConnectivityReceiver {
            val ret = ConnectivityReceiverImpl()
            // Registration happens here rather than in init, so only instances built by create
            // receive broadcasts.
            androidApp.registerReceiver(ret.br, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
            return ret
        }
    }
}
