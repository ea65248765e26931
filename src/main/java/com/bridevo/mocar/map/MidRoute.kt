/*
 * Abstract handle to a drawn route that can be removed or switched between dotted and solid.
 */
package com.bridevo.mocar.map

/**
 * 地图路线
 */
abstract class MidRoute {
    abstract fun remove()

    abstract fun setDottedLine(isDotted: Boolean)
}
