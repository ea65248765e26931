/*
 * Declares marker annotations that carry no run-time logic: the first targets classes, the rest
 * constructor parameters. None of them sets a retention, so Kotlin keeps them at run time and
 * visible to reflection. The last two have no target, so they fit any position Kotlin allows by
 * default.
 */
package com.bridevo.mocar.data

import kotlin.reflect.KClass

/**
 * Markers read by the JSON parser generator; at run time the hand-written companions do the work.
 * A class to generate an adapter for, then per constructor field the adapter to use.
 */
@Target(AnnotationTarget.CLASS)
annotation class JsonParserGenerator

@Target(AnnotationTarget.VALUE_PARAMETER)
annotation class AdaptString

@Target(AnnotationTarget.VALUE_PARAMETER)
annotation class AdaptInt

@Target(AnnotationTarget.VALUE_PARAMETER)
annotation class AdaptLong

/** nullOrNonEmptyString */
@Target(AnnotationTarget.VALUE_PARAMETER)
annotation class AdaptNullOrNonEmptyString

/** A missing value reads as the adapter's empty value. */
@Target(AnnotationTarget.VALUE_PARAMETER)
annotation class AdaptWithEmpty

/** The field is read under key with the given adapter. */
@Target(AnnotationTarget.VALUE_PARAMETER)
annotation class AdaptFieldCustomized(val key: String, val adapter: KClass<*>)

/** doubleArrayToLocation */
annotation class AdaptDoubleArrayToLocation

/** colorStringToColorInt */
annotation class AdaptColorStringToColorInt
