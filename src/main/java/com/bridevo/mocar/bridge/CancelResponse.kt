/*
 * Gson payload read from the response portal's data when a page reports a cancelled booking.
 */
package com.bridevo.mocar.bridge

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * "response" portal, type 1: the cancel-booking page reports the booking it cancelled.
 */
class CancelResponse : Serializable {

    @SerializedName("bookingId")
    var bookingId: String? = null
}
