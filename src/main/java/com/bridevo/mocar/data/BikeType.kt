/*
 * Gives each bike kind a fixed, non-consecutive integer code used to read and write it as JSON.
 */
package com.bridevo.mocar.data

import org.zaldafen.kotlinparsergenerator.IntEnum
import org.zaldafen.kotlinparsergenerator.IntEnumJsonAdapter

enum class BikeType(override val value: Int) : IntEnum {
    CLASSIC(1),
    LITE(2),
    SPOCK(3),
    E_BIKE(6),
    RED_PACKET_MODE(899),
    MOPED(980),
    RED_PACKET_AWARD(995),
    RED_PACKET(999);

    /**
     * The text form comes from the companion adapter.
     */
    override fun toString(): String {
        return serialize(this)
    }

    companion object : IntEnumJsonAdapter<BikeType>(values(), CLASSIC)
}
