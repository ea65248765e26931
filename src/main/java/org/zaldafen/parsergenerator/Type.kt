/*
 * Each method returns a fragment of Kotlin source as a String, not a value; name is open for
 * subclasses to override.
 */
package org.zaldafen.parsergenerator

/**
 * A type the generator can emit code for: its Kotlin name, the literal of its default value, the
 * expression naming its adapter and the expression parsing a value from jp.
 */
abstract class Type(open val name: String) {
    abstract fun default(): String

    abstract fun parserObject(): String

    abstract fun parse(): String
}
