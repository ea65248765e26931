/*
 * Holds fill and stroke colors, radius and stroke size for a circle overlay.
 */
package com.bridevo.mocar.map

import kotlin.jvm.JvmField

data class CircleOption(@JvmField val fillColor: Int,
                        @JvmField val strokeColor: Int,
                        @JvmField val radius: Int,
                        @JvmField val strokeSize: Int)
