/*
 * Immutable value pairing a location with its name and address.
 */
package com.bridevo.mocar.search

import com.bridevo.mocar.location.Location

data class MidPoiResult (val location: Location, val name: String, val address: String)
