/*
 * Turns each byte into two hex digits, high nibble first; for example, byte -1 gives "ff" or "FF".
 */
package com.bridevo.mocar.lib.core.android

/**
 * Hexadecimal text of bytes, two digits per byte.
 */
object Hex {
    private const val LOWER = "0123456789abcdef"
    private const val UPPER = "0123456789ABCDEF"

    fun encode(data: ByteArray, lowerCase: Boolean): String {
        val digits = if (lowerCase) LOWER else UPPER
        val sb = StringBuilder(data.size * 2)
        data.forEach {
            // Masking with 0xFF maps negative bytes to 128–255, so both digit indexes fall in
            // 0–15.
            val b = it.toInt() and 0xFF
            sb.append(digits[b ushr 4]).append(digits[b and 0x0F])
        }
        return sb.toString()
    }
}
