/*
 * Callback pair: change start with a from-user flag, then finish with the final MidMapStatus.
 */
package com.bridevo.mocar.mocar.ui.map

import com.bridevo.mocar.map.MidMapStatus

interface OnMapStatusChange {
    fun onMapStatusChangeStart(fromUser: Boolean)
    fun onMapStatusChangeFinish(status: MidMapStatus)
}
