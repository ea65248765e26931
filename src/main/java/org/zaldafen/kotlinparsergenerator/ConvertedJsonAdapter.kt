/*
 * Builds an adapter for T from one for F: parse reads with base and then converts with to,
 * serialize converts with from and then writes with base, and empty is to(base.empty).
 */
package org.zaldafen.kotlinparsergenerator

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser

/** Reads and writes T through base's wire type F. */
abstract class ConvertedJsonAdapter<F, T>(private val base: JsonAdapter<F>) : JsonAdapter<T>() {
    abstract fun from(to: T): F

    abstract fun to(from: F): T

    override val empty: T
        get() = to(base.empty)

    override fun parse(jp: JsonParser): T = to(base.parse(jp))

    override fun serialize(t: T, jg: JsonGenerator, forFieldValue: Boolean) = base.serialize(from(t), jg, forFieldValue)
}
