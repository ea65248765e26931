/*
 * Common type for items that each expose one Location.
 */
package com.bridevo.mocar.data

import com.bridevo.mocar.location.Location

interface NearbyItem {
    val location: Location
}
