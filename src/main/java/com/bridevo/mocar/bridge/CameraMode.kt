/*
 * Gson payload a page sends to the photo portal, choosing how the picture is obtained.
 */
package com.bridevo.mocar.bridge

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Input of the "photo" portal: 1 takes a photo, 2 picks one from the album, 3 lets the user choose.
 */
class CameraMode : Serializable {

    @SerializedName("mode")
    var mode: Int? = null
}
