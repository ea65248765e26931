/*
 * Turns RxJava Singles and Completables into subjects that are subscribed at once, so the source
 * runs when schedule is called and every later subscriber shares its one result. Every error is
 * also passed to errorInterceptor, which does nothing unless overridden. The keyed overloads put
 * the pending subject in a concurrent map, one map per result kind, so a second call with the same
 * key reuses it until the first finishes, after which the entry is removed.
 */
package com.bridevo.mocar.api

import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.subjects.CompletableSubject
import io.reactivex.subjects.SingleSubject
import java.util.concurrent.ConcurrentHashMap

open class ObservableRunner {

    /**
     * Holds only pending keyed Singles; Completables have their own map, so one key can be pending
     * in both at once.
     */
    private val scheduledSingles = ConcurrentHashMap<String, SingleSubject<*>>()
    private val scheduledCompletable = ConcurrentHashMap<String, CompletableSubject>()
    open fun errorInterceptor(error: Throwable) {}

    fun <T> schedule(single: Single<T>): Single<T> {
        val rs = SingleSubject.create<T>()
        single.subscribe(rs)
        // Subscribing here sends a failure to errorInterceptor even if the caller never subscribes
        // to the returned subject.
        rs.subscribe({}, { errorInterceptor(it) })
        return rs
    }

    fun schedule(single: Completable): Completable {
        val rs = CompletableSubject.create()
        single.subscribe(rs)
        rs.subscribe({}, { errorInterceptor(it) })
        return rs
    }

    // A call with a key that is still pending returns the pending result instead of starting a new one
    fun <T> schedule(key: String?, factory: () -> Single<T>): Single<T> {
        val rs = SingleSubject.create<T>()
        // putIfAbsent returns null when this call claimed the key; a null key skips the map, so
        // each null-key call runs its own factory.
        val prev = key?.let { scheduledSingles.putIfAbsent(it, rs) }
        return if (prev == null) {
            // The factory is subscribed before the cleanup observer, but the subject replays its
            // result, so a factory that finishes synchronously still has its key removed.
            factory().subscribe(rs)
            rs.subscribe(
                {
                    if (key != null) {
                        scheduledSingles.remove(key)
                    }
                },
                {
                    if (key != null) {
                        scheduledSingles.remove(key)
                    }
                    errorInterceptor(it)
                }
            )
            rs
        } else {
            prev as Single<T>
        }
    }

    /**
     * Both keyed overloads erase to the same JVM signature (String, Function0), so this one needs
     * its own JVM name.
     */
    @JvmName("schedule_2")
    fun schedule(key: String?, factory: () -> Completable): Completable {
        val rs = CompletableSubject.create()
        val prev = key?.let { scheduledCompletable.putIfAbsent(it, rs) }
        return if (prev == null) {
            factory().subscribe(rs)
            rs.subscribe(
                {
                    if (key != null) {
                        scheduledCompletable.remove(key)
                    }
                },
                {
                    if (key != null) {
                        scheduledCompletable.remove(key)
                    }
                    errorInterceptor(it)
                }
            )
            rs
        } else {
            prev
        }
    }
}
