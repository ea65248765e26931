/*
 * Carries a route's duration in seconds, its distance and its ordered path points.
 */
package com.bridevo.mocar.map

import com.bridevo.mocar.location.Location

import kotlin.jvm.JvmField

data class MidRouteOption(@JvmField val durationInSeconds: Int,
                          @JvmField val distance: Int,
                          @JvmField val path: List<Location>)
