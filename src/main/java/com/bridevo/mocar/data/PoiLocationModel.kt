package com.bridevo.mocar.data

import java.io.Serializable

/**
 * Position of a place picked in the address search.
 */
data class PoiLocationModel(
    @JvmField val latitude: Double,
    @JvmField val longitude: Double
) : Serializable
