/*
 * Declares the two coordinate systems as integer-valued enums whose companion adapter, built from
 * all values and WGS84, also produces toString.
 */
package com.bridevo.mocar.location

import org.zaldafen.kotlinparsergenerator.IntEnum
import org.zaldafen.kotlinparsergenerator.IntEnumJsonAdapter

/**
 * 项目中应该只会用到 WGS84 和 GCJ02
 */
enum class CoordinateType : IntEnum {
    /**
     * gps 使用的坐标
     */
    WGS84,

    /**
     * 高德使用的坐标
     */
    GCJ02;

    /**
     * Reordering the constants changes every encoded value.
     */
    override val value get() = ordinal

    override fun toString(): String {
        return CoordinateType.serialize(this)
    }

    companion object : IntEnumJsonAdapter<CoordinateType>(CoordinateType.values(), WGS84)
}
