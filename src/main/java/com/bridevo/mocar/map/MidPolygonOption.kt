/*
 * Describes a polygon overlay's vertices, border color, fill color and stroke width.
 */
package com.bridevo.mocar.map

import com.bridevo.mocar.location.Location

import kotlin.jvm.JvmField
import kotlin.jvm.JvmOverloads

/**
 * JvmOverloads lets Java callers omit strokeWidth, which defaults to 1f.
 */
data class MidPolygonOption @JvmOverloads constructor(@JvmField val points: List<Location>,
                            @JvmField val borderColor: Int,
                            @JvmField var fillColor: Int,
                            @JvmField var strokeWidth: Float = 1f)
