/*
 * Wraps a marker on any underlying map behind one abstract API: subclasses receive an id, an
 * optional click consumer, an option, a position and data, and implement moving, tagging, showing,
 * removing, re-iconing, raising and recoloring. Only option, bitmap and polygon can be reassigned
 * after construction, and bitmap is visible only to subclasses.
 */
package com.bridevo.mocar.map

import android.graphics.Bitmap

import com.bridevo.mocar.location.Location

import io.reactivex.functions.Consumer

import kotlin.jvm.JvmField

/**
 * 对不同的地图封装的统一接口
 */
abstract class MidMarker(@JvmField val id: Long,
                         @JvmField val onClick: Consumer<MidMarker>?,
                         @JvmField var option: MarkerOption,
                         @JvmField val position: Location,
                         @JvmField val data: Any?) {

    /**
     * 设置标记物的位置
     */
    abstract fun updateMarkerLocation(location: Location)

    /**
     * 设置马克点的标签
     * @param tag id标志
     */
    abstract fun setTag(tag: String?): MidMarker

    /**
     * 获取马克点的标签
     * @return 标签
     */
    abstract fun getTag():String?

    /**
     * 设置可见
     * @param visibility 是否显示
     */
    abstract fun setVisible(visibility: Boolean)

    /**
     * 移除
     */
    abstract fun remove()

    /**
     * 设置比例图标
     * @param option 配置选项
     */
    abstract fun setIcon(option: MarkerOption)

    /**
     * 将标记物设置为top
     */
    abstract fun setToTop()

    /**
     * 设置覆盖物的背景色
     */
    abstract fun setCircleColor(fill: Int, stroke: Int)

    /**
     * 位图
     */
    @JvmField
    protected var bitmap: Bitmap? = null

    /**
     * Polygon overlay attached to this marker, if any; it stays null until something assigns it.
     */
    @JvmField
    var polygon: MidPolygon? = null
}
