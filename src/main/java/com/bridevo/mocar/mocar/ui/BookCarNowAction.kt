/*
 * Wraps a booking request as a no-argument function that passes the chosen parking id, car info
 * and parking location to the fragment's bookCarNow.
 */
package com.bridevo.mocar.mocar.ui

import com.bridevo.mocar.location.Location
import com.bridevo.mocar.mocar.data.MocarParkingCarInfo

class BookCarNowAction(
    private val fragment: MocarIndexFragment,
    private val selectedParkingId: String,
    private val selectedCarInfo: MocarParkingCarInfo,
    private val selectedParkingLocation: Location?
) : () -> Unit {
    override fun invoke() {
        // With no parking location, nothing is booked and no error is shown.
        selectedParkingLocation?.let { fragment.bookCarNow(selectedParkingId, selectedCarInfo, it) }
    }

}
