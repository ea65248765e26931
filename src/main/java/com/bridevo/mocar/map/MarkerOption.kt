package com.bridevo.mocar.map

import android.graphics.Bitmap

import com.bumptech.glide.BitmapRequestBuilder
import com.bridevo.mocar.location.Location

import kotlin.jvm.JvmField

/**
 * 标志物配置
 * @param load glide的加载的bitmap
 * @param anchorX 锚点
 * @param anchorY 锚点
 * @param cache 是否缓存
 * @param circleOption 覆盖的圆点
 * @param polygonOption 覆盖的多边形
 * @param location 位置
 * @param data 携带的数据，可作为判断等作用
 */
data class MarkerOption(@JvmField val load: BitmapRequestBuilder<*, Bitmap>,
                        @JvmField val anchorX: Float,
                        @JvmField val anchorY: Float,
                        @JvmField val cache: Boolean,
                        @JvmField val circleOption: CircleOption? = null,
                        @JvmField val polygonOption: MidPolygonOption? = null,
                        @JvmField val animateMarker: Boolean = false,
                        @JvmField val location: Location,
                        @JvmField val data: Any,
                        @JvmField val canSelected: Boolean = false)
