@file:JvmName("TencentLocationProviderKt")

package com.bridevo.mocar.location.tencentimpl

/**
 * Compile-time switch that is off, so any code guarded by it is never run.
 */
const val debugToast = false

/**
 * The SDK's text fields may be null or blank when unknown; both become null, others are trimmed.
 */
internal fun String?.fixString(): String? = this?.trim()?.takeIf { it.isNotEmpty() }
