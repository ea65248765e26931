/*
 * Carries the chosen destination, of any type, inside an Action tagged ActionType.seleted.
 */
package com.bridevo.mocar.mocar.ui.map

data class MarkerSeletedAction(val dest: Any) : Action(ActionType.seleted)
