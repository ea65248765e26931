/*
 * Validates mobile numbers with one of two patterns, chosen either by a CountryEnum value or by an
 * ISO code compared case-insensitively with China's. Both trim outer spaces first; e.g. "
 * 13812345678 " passes as a China number, while "+4412345" (seven digits) passes only the general
 * pattern.
 */
package com.bridevo.utils

import com.bridevo.mocar.data.CountryEnum

object AppUtility {

    /** Mainland China mobile number: 11 digits, starting with 13 to 19. */
    private val chinaMobileNumber = Regex("^1[3-9]\\d{9}$")

    /** Elsewhere: 6 to 15 digits, optionally after a "+" of the country calling code. */
    private val otherMobileNumber = Regex("^\\+?\\d{6,15}$")

    /**
     * The number as typed, without the country calling code.
     */
    @JvmStatic
    fun checkPhoneNumber(country: CountryEnum, phoneNumber: String): Boolean =
            (if (country == CountryEnum.China) chinaMobileNumber else otherMobileNumber).matches(phoneNumber.trim())

    /**
     * The number as sent to the server: outside China it carries the country calling code.
     */
    @JvmStatic
    fun isMobileNumberValid(phoneNumber: String, countryIso: String): Boolean =
            (if (countryIso.equals(CountryEnum.China.iso, ignoreCase = true)) chinaMobileNumber else otherMobileNumber)
                    .matches(phoneNumber.trim())
}
