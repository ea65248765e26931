/*
 * Holds the single process-wide Api instance used by callers.
 */
@file:JvmName("ApiKt")

package com.bridevo.mocar.api

val api = Api()
