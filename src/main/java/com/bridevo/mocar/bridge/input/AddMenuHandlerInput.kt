/*
 * Holds a menu entry's title, icon and link as nullable strings, filled by Gson from JSON keys of
 * the same names.
 */
package com.bridevo.mocar.bridge.input

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class AddMenuHandlerInput : Serializable {

    @SerializedName("title")
    var title: String? = null

    @SerializedName("icon")
    var icon: String? = null

    @SerializedName("link")
    var link: String? = null
}
