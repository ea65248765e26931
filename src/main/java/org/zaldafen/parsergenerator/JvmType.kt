/*
 * Describes a named type with a caller-given default expression; asking it for parser code always
 * throws.
 */
package org.zaldafen.parsergenerator

data class JvmType(override val name: String, val defaultStr: String) : Type(name) {
    override fun default(): String {
        return defaultStr
    }

    override fun parserObject(): Nothing {
        throw Exception("Not allowed")
    }

    override fun parse(): Nothing {
        throw Exception("Not allowed")
    }
}
