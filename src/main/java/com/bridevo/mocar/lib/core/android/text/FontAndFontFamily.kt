/*
 * Names of Android's built-in sans-serif regular and medium font families.
 */
package com.bridevo.mocar.lib.core.android.text

val sansSerif: String = "sans-serif"

val sansSerifMedium: String = "sans-serif-medium"
