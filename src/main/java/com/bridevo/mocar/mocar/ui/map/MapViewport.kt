/*
 * Mutable vertical span of the map, with bottom padding that defaults to zero.
 */
package com.bridevo.mocar.mocar.ui.map

data class MapViewport(var startY: Int, var endY: Int,var paddingBottom : Int = 0)
