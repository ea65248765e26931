// Stand-in for koptional (com.gojuno.koptional), which no registry serves here: only the members the app calls.
package com.gojuno.koptional

/**
 * A value that is either present ([Some]) or absent ([None]); unlike a nullable type it can travel
 * through RxJava streams, which reject null items.
 */
sealed class Optional<out T : Any> {
    /**
     * The wrapped value, or null for [None].
     */
    abstract fun toNullable(): T?
}

data class Some<out T : Any>(val value: T) : Optional<T>() {
    override fun toNullable(): T = value

    override fun toString() = "Some($value)"
}

object None : Optional<Nothing>() {
    override fun toNullable(): Nothing? = null

    override fun toString() = "None"
}

/**
 * Wraps a non-null receiver in [Some]; null becomes [None].
 */
fun <T : Any> T?.toOptional(): Optional<T> = if (this == null) None else Some(this)
