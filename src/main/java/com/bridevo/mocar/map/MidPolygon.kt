/*
 * Abstract map polygon whose vertices drive hit testing, while subclasses apply fill and border
 * styles.
 */
package com.bridevo.mocar.map

import com.bridevo.mocar.location.Location

abstract class MidPolygon(val points: List<Location>) {

    /**
     * Hit test runs through SpatialRelationUtil over points.
     */
    fun contains(l: Location) = SpatialRelationUtil.isPolygonContainsPoint(points, l)

    /**
     * 设置色块颜色
     * @param color
     */
    abstract fun setFillColor(color: Int)

    /**
     * 设置边框
     */
    abstract fun setStoke(width: Int, color: Int)
}
