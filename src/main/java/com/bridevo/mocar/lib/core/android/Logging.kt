/*
 * Inline logging helpers built on Timber. Several forms have empty bodies, so their message
 * lambdas are never evaluated: verbose, debug, info, and warn taking both an exception and a
 * message. Warn and error log the message, or pass the exception to the app's error printer and
 * print its stack trace. The toast forms also pass the text to logToast with a [WARN] prefix.
 */
package com.bridevo.mocar.lib.core.android

import com.bridevo.mocar.lib.core.android.app.androidApp
import timber.log.Timber

inline fun verbose(str: () -> String) {
}

inline fun debug(str: () -> String) {
}

inline fun info(str: () -> String) {
}

inline fun warn(str: () -> String) {
  Timber.w(str())
}

inline fun error(str: () -> String) {
  Timber.e(str())
}

inline fun debug(exception: Throwable) { }
inline fun info(exception: Throwable) { }
inline fun warn(exception: Throwable) {
  androidApp.printError(exception)
  exception.printStackTrace()
}
inline fun error(exception: Throwable) {
  androidApp.printError(exception)
  exception.printStackTrace()
}

inline fun warn(exception: Throwable, str: () -> String) { }

inline fun <T> timed(key: String, action: () -> T): T = action()

/**
 * Logs the elapsed milliseconds at debug level, for example "load: 42".
 */
inline fun traceTime(tag: String, action: () -> Unit) {
  val start = System.currentTimeMillis()
  action()
  Timber.d("$tag: ${System.currentTimeMillis() - start}")
}

inline fun debugToast(str: () -> String) {
}

inline fun infoToast(str: () -> String) {
}

inline fun warnToast(str: () -> String) {
  val s = str()
  Timber.w(s)
  logToast("[WARN] $s")
}

inline fun warnToast(exception: Throwable, str: () -> String) {
  val s = str()
  Timber.w(s)
  logToast("[WARN] $s")
  exception.printStackTrace()
  androidApp.printError(exception)
}

fun logToast(str: String) {
}
