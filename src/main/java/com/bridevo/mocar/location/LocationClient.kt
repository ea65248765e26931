/*
 * Contract for a source of location updates that can be reconfigured and stopped.
 */
package com.bridevo.mocar.location

interface LocationClient{
    fun update(option: LocationClientOption)
    fun stop()
}
