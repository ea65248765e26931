/*
 * Globals shared across the app: a lazy, non-null application handle, a string list, a replay
 * stream keeping at most 10,000 HTTP sessions, and a tracing switch.
 */
@file:JvmName("AndroidApplicationKt")

package com.bridevo.mocar.lib.core.android.app

import io.reactivex.subjects.ReplaySubject
import java.util.ArrayList

// set by AndroidApplication.onCreate
internal var _androidApp: AndroidApplication? = null

/**
 * Throws NullPointerException if read before AndroidApplication.onCreate has set _androidApp.
 */
val androidApp: AndroidApplication by lazy { _androidApp!! }

var current: ArrayList<String> = ArrayList()

val networkSessions: ReplaySubject<HttpSession> = ReplaySubject.createWithSize(10_000)

const val enableMethodTracing = false
