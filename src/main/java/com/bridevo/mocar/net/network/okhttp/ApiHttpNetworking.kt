package com.bridevo.mocar.net.network.okhttp

import okhttp3.OkHttpClient

import timber.log.Timber

/**
 * Only logs a message and returns the same builder; no interceptor is added.
 */
fun OkHttpClient.Builder.addDebugInterceptors(): OkHttpClient.Builder {

    Timber.e("add stetho interceptor")

    return this
}
