/*
 * Gson maps this from the JSON key override, and it stays false when that key is absent.
 */
package com.bridevo.mocar.bridge.input

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class ListenNaviHandlerInput : Serializable {

    @SerializedName("override")
    var override: Boolean = false
}
