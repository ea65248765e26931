/*
 * Convert booleans to and from the API's 0/1 integers and "yes"/"no" strings.
 */
@file:JvmName("ApiUtilitiesKt")

package com.bridevo.mocar.api

val Int.apiIntAsBoolean: Boolean
  get() = this != 0

val Boolean.apiBooleanAsInt: Int
  get() = if (this) 1 else 0

val Boolean.apiBooleanAsYesOrNo: String
  get() = if (this) "yes" else "no"
