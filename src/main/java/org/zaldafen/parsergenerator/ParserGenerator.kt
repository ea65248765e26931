package org.zaldafen.parsergenerator

/**
 * Marker comments delimiting regions of generated text; start, mark and end must stay distinct
 * strings so each can be located.
 */
val ExtraCodeStart = "/* EXTRA CODE START */"
val ExtraCodeMark = "/* EXTRA CODE MARK */"
val ExtraCodeEnd = "/* EXTRA CODE END */"
val ParseFinishStart = "/* PARSE FINISH START */"
val ParseFinishMark = "/* PARSE FINISH MARK */"
val ParseFinishEnd = "/* PARSE FINISH END */"
// Prefixes every non-blank line with the given indentation; blank lines are dropped.
fun indent(i: String, statement: String): String {
    return statement.split("\n").filter { it.trim().length != 0 }.map { i + it }.joinToString("\n")
}
