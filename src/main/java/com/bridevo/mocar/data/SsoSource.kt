/*
 * Maps sign-in sources to integer codes; the companion adapter converts them, and toString returns
 * that serialized form instead of the constant's name.
 */
package com.bridevo.mocar.data

import org.zaldafen.kotlinparsergenerator.IntEnum
import org.zaldafen.kotlinparsergenerator.IntEnumJsonAdapter

enum class SsoSource(override val value: Int) : IntEnum {
    WeChat(0),
    QQ(1);
    override fun toString(): String {
        return serialize(this)
    }
    companion object : IntEnumJsonAdapter<SsoSource>(arrayOf(WeChat, QQ), WeChat)

}
