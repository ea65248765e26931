/*
 * Reverse-geocode result: a location, its address, and an optional PoiInfo that defaults to null.
 */
package com.bridevo.mocar.search

import com.bridevo.mocar.location.Location
import kotlin.jvm.JvmField

data class MidReverseGeoCodeResult (@JvmField val location: Location, @JvmField val address: String, @JvmField val poiInfo: PoiInfo? = null)
