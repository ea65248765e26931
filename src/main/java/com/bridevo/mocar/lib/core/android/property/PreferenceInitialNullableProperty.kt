/*
 * Persists a value that may be null as JSON in a private SharedPreferences file under key. The
 * stored value is loaded lazily on the first get or subscription, and each update saves the
 * preference before it emits.
 */
package com.bridevo.mocar.lib.core.android.property

import android.content.Context
import android.content.SharedPreferences
import com.bridevo.mocar.lib.core.android.app.androidApp
import io.reactivex.Observer
import java.io.IOException
import org.zaldafen.kotlinparsergenerator.JsonAdapter

open class PreferenceInitialNullableProperty<T : Any>(val preferenceFn: String,
                                                val key: String,
                                                val adapter: JsonAdapter<T>,
                                                val convertPersisted: ((T) -> T)? = null,
                                                private val default_: T? = null) : InitialNullableBehaviorObservableProperty<T>(default_) {
    val default: T? get() = default_

    /**
     * Volatile so the unlocked first check sees another thread's write.
     */
    @Volatile
    private var initialized = false
    private fun initialize() {
        if (!initialized) {
            synchronized(this) {
                if (!initialized) {
                    // Set before loading, so a failed load is not retried.
                    initialized = true
                    try {
                        // A missing key falls back to the serialized default, so parsing yields
                        // the default; a stored value passes through convertPersisted before it is
                        // emitted.
                        sp.getString(key, adapter.nullAdapter().serialize(default_))?.let { jsonString ->
                            adapter.nullAdapter().parse(jsonString)?.let { initial ->
                                (convertPersisted?.invoke(initial) ?: initial).let { ini ->
                                    imp.onNext(ini)
                                }
                            }
                        }
                        if (imp.value == null && default_ != null) {
                            imp.onNext(default_)
                        }
                    } catch (e: IOException) {
                        e.printStackTrace()
                        // Dropping the unreadable entry makes later loads start from the default.
                        sp.edit().remove(key).apply()
                        if (default_ != null) {
                            imp.onNext(default_)
                        }
                    }
                }
            }
        }
    }

    private val sp: SharedPreferences get() = androidApp.getSharedPreferences(preferenceFn, Context.MODE_PRIVATE)

    override fun get(): T? {
        initialize()
        return super.get()
    }

    override fun update(t: T) {
        synchronized(this) {
            // Before any load, storage is not read: t is written and marks the property loaded, so
            // the old stored value never replaces it. If t equals the default, it is saved but not
            // emitted.
            if (!initialized || get() != t) {
                initialized = true
                sp.edit().putString(key, adapter.serialize(t)).apply()
                super.update(t)
            }
        }
    }

    override fun subscribeActual(observer: Observer<in T>) {
        // Loading first makes a new subscriber's first value the stored one rather than the
        // default.
        if (!initialized) {
            initialize()
        }
        super.subscribeActual(observer)
    }
}
