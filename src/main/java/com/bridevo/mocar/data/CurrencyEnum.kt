/*
 * Maps the server's numeric currency id to the symbol written before an amount and the unit word
 * written after it.
 */
package com.bridevo.mocar.data

/**
 * Currency of the account and of the operation config; id is the number the server sends.
 * Amounts are in minor units (see nav/MoneyFormat.kt).
 */
enum class CurrencyEnum(@JvmField val id: Int, @JvmField val symbol: String, private val unitName: String) {
    /**
     * RMB and JPY share the ¥ symbol, so the symbol alone cannot tell them apart; the unit word
     * can.
     */
    RMB(1, "¥", "元"),
    JPY(2, "¥", "円"),
    KRW(3, "₩", "원"),
    CLP(4, "$", "CLP");

    /** The word written after an amount, e.g. "12.5 元". */
    fun getUnit(): String = unitName

    companion object {
        /** Unknown ids read as RMB. */
        @JvmStatic
        fun fromId(id: Int): CurrencyEnum = values().firstOrNull { it.id == id } ?: RMB
    }
}
