/*
 * Emits Kotlin source text for a nullable form of the wrapped type.
 */
package org.zaldafen.parsergenerator

data class NullableType(val t: Type) : Type("${t.name}?") {
    override fun default(): String {
        return "null"
    }

    override fun parserObject(): String {
        return "${t.parserObject()}.nullAdapter()"
    }

    override fun parse(): String {
        // For example, inner parser text p yields p.nullAdapter().parse(jp).
        return "${parserObject()}.parse(jp)"
    }
}
