@file:JvmName("ConnectivityReceiverKt")

package com.bridevo.mocar.lib.core.android.net

/**
 * 只能在 UI Thread 里使用它
 */
val connectivityReceiver = ConnectivityReceiverImpl.create()
