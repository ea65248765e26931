/*
 * Completion action whose run does nothing when a stream completes.
 */
package com.bridevo.mocar.mocar.ui

import io.reactivex.functions.Action

internal object LoadDataComplete : Action {
    override fun run() {
    }
}
