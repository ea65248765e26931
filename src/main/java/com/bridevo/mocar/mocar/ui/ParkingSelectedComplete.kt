/*
 * Completion action for parking detail loads; its run does nothing.
 */
package com.bridevo.mocar.mocar.ui

import io.reactivex.functions.Action

internal object ParkingSelectedComplete : Action {
    override fun run() {
    }
}
