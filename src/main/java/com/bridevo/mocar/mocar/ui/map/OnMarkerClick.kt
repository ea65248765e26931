/*
 * Callback for marker clicks, given the clicked object plus a function that accepts a
 * MarkerOption.
 */
package com.bridevo.mocar.mocar.ui.map

import com.bridevo.mocar.map.MarkerOption

interface OnMarkerClick {
    fun onMarkerClick(obj: Any, click: (MarkerOption) -> Unit)
}
