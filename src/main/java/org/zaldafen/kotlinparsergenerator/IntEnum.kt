/*
 * Enums implementing this are matched and written by IntEnumJsonAdapter.
 */
package org.zaldafen.kotlinparsergenerator

/** An enum written as its int value. */
interface IntEnum {
    val value: Int
}
