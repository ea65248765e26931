/*
 * Emits Kotlin source text for a list of the wrapped element type.
 */
package org.zaldafen.parsergenerator

data class ListType(val t: Type) : Type("List<${t.name}>") {
    override fun default(): String {
        return "emptyList()"
    }

    override fun parserObject(): String {
        // Builds on the element's parser text, so a JvmType element throws here.
        return "${t.parserObject()}.arrayAdapter()"
    }

    override fun parse(): String {
        return "${parserObject()}.parse(jp)"
    }
}
