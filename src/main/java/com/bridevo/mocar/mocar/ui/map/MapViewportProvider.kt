/*
 * Lets a caller ask for the MapViewport in effect now.
 */
package com.bridevo.mocar.mocar.ui.map

interface MapViewportProvider {
    fun currentViewport(): MapViewport
}
