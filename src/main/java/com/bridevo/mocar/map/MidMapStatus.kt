package com.bridevo.mocar.map

import com.bridevo.mocar.location.Location

import kotlin.jvm.JvmField

/**
 * 对不同的地图封装的统一的地图信息状态
 */
data class MidMapStatus(@JvmField val center: Location, @JvmField val zoom: Float)
