/*
 * Maps the server's numeric country id to a dialling prefix and an ISO code; for example, id 2
 * gives Singapore, "+65", "SG".
 */
package com.bridevo.mocar.data

/**
 * Country of the account and of the operation config; id is the number the server sends.
 */
enum class CountryEnum(@JvmField val id: Int, @JvmField val phoneCode: String, @JvmField val iso: String) {
    China(1, "+86", "CN"),
    Singapore(2, "+65", "SG");

    companion object {
        /** Unknown ids read as China. */
        @JvmStatic
        fun fromId(id: Int): CountryEnum = values().firstOrNull { it.id == id } ?: China
    }
}
