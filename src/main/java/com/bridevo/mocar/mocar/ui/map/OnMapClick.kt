/*
 * Callback contract for a click on the map, returning a Boolean to its caller.
 */
package com.bridevo.mocar.mocar.ui.map

interface OnMapClick {
    fun onMapClick():Boolean
}
