/*
 * Settings passed to LocationClient.update: the minimum interval between updates in milliseconds.
 */
package com.bridevo.mocar.location

data class LocationClientOption(
    val minUpdateIntervalMillis: Int
)
