/*
 * Value pairing a suggestion key with its address, compared by both fields.
 */
package com.bridevo.mocar.search

data class MidPoiSuggestionResult(
        val key: String, val address: String
) {



}
