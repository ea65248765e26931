@file:JvmName("TencentLocationProviderKt")

package com.bridevo.mocar.location.tencentimpl

/**
 * Compile-time switch that is off, so any code guarded by it is never run.
 */
const val debugToast = false
