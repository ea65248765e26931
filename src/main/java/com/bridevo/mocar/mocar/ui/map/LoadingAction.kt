/*
 * Loading-type action holding a location and a clearMap flag that defaults to false.
 */
package com.bridevo.mocar.mocar.ui.map

import com.bridevo.mocar.location.Location

data class LoadingAction(val clearMap: Boolean = false,val location : Location) : Action(ActionType.Loading)
