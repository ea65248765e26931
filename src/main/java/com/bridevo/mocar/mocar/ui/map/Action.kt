/*
 * Base map action that carries its ActionType; the subclasses fix the type.
 */
package com.bridevo.mocar.mocar.ui.map

open class Action(val type: ActionType)
