/*
 * Contract for building request headers of type T, where implementers merge custom values into a
 * fixed base set and get default random and resolution helpers.
 */
package com.bridevo.mocar.net.common

import com.bridevo.mocar.lib.core.android.view.screenHeight
import com.bridevo.mocar.lib.core.android.view.screenWidth

import java.util.Random

interface IXinteHeader<T> {
    fun assembleHeaders(customHeaders: Map<String, String>?): T
    fun getHardCodeHeaders(): T
    fun getRand(): Random = Random()
    fun getResolution(): String {
        return String.format("%dX%d", screenWidth, screenHeight)
    }
}
