/*
 * Loaded-type action holding marker options, possibly null, together with a MarkerFactory of any
 * type parameter.
 */
package com.bridevo.mocar.mocar.ui.map

import com.bridevo.mocar.map.MarkerOption
import com.bridevo.mocar.ui.mapcommon.MarkerFactory

data class LoadedAction(val markerOptions: List<MarkerOption>?,val markerProducer: MarkerFactory<*>) : Action(ActionType.Loaded)
