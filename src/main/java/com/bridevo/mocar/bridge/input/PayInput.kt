/*
 * Holds payment request parameters that Gson fills from JSON keys of the same names. When a key is
 * missing, the field keeps its default: 0 for the numeric fields and null for the strings. For
 * example, JSON without amount leaves amount at 0L.
 */
package com.bridevo.mocar.bridge.input

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class PayInput : Serializable {

    @SerializedName("paySource")
    var paySource: Int = 0

    @SerializedName("payType")
    var payType: Int = 0

    @SerializedName("productType")
    var productType: String? = null

    @SerializedName("autoType")
    var autoType: Int = 0

    @SerializedName("returnUrl")
    var returnUrl: String? = null

    @SerializedName("amount")
    var amount: Long = 0

    @SerializedName("cashierDeskTitle")
    var cashierDeskTitle: String? = null

    @SerializedName("payId")
    var payId: String? = null
}
