/*
 * Declares a debug-item hook on XinteActivity whose body is empty.
 */
package com.bridevo.mocar.debug

import com.bridevo.mocar.app.XinteActivity

fun XinteActivity.createDebugItems() {

}
