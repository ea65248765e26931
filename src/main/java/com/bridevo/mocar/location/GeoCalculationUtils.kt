/*
 * Builds geographic boxes, each a north-west and south-east Location pair, and measures the length
 * of routes. Boxes come from the extents of a set of points, from those extents mirrored around a
 * center, or from widening an inner screen rectangle's box to the whole outer screen using one
 * degrees-per-pixel scale.
 */
package com.bridevo.mocar.location

import android.graphics.Point
import android.graphics.Rect
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

fun outerGeoRectByInnerGoeRect(
    outer: Point,
    inner: Rect,
    topLeft: Location,
    bottomRight: Location
): Pair<Location, Location> {
    val scaleY = (topLeft.latitude - bottomRight.latitude) / (inner.bottom - inner.top)
    val scaleX = (bottomRight.longitude - topLeft.longitude) / (inner.right - inner.left)
    // Taking the larger degrees-per-pixel scale keeps both spans inside the rectangle; e.g. 1° of
    // latitude over 100 px of height gives 0.01.
    val scale = max(scaleX, scaleY)

    // Extends the box by the pixel margins on each side: north by inner.top, south by outer.y
    // minus inner.bottom, and likewise horizontally.
    return Location(
        topLeft.latitude + scale * inner.top,
        topLeft.longitude - scale * inner.left,
        topLeft.coordinateType
    ) to
            Location(
                bottomRight.latitude - scale * (outer.y - inner.bottom),
                bottomRight.longitude + scale * (outer.x - inner.right),
                topLeft.coordinateType
            )
}

/**
 * 获取位置列表的外切矩形
 *
 * @param locations 可以是任意正负范围的坐标
 */
fun geoRectByPoints(locations: List<Location>): Pair<Location, Location> {
    if (locations.isEmpty())
        throw IllegalArgumentException("Cannot be empty")
    // The result uses the first location's coordinate type.
    val coorType = locations[0].coordinateType

    val north = locations.fold(Double.NEGATIVE_INFINITY) { res, e -> max(res, e.latitude) }
    val south = locations.fold(Double.POSITIVE_INFINITY) { res, e -> min(res, e.latitude) }

    val west = locations.fold(Double.POSITIVE_INFINITY) { res, e -> min(res, e.longitude) }
    val east = locations.fold(Double.NEGATIVE_INFINITY) { res, e -> max(res, e.longitude) }

    return Location(north, west, coorType) to Location(south, east, coorType)
}

fun geoRectByPointsAndCenter(
    locations: List<Location>,
    center: Location
): Pair<Location, Location> {
    if (locations.isEmpty())
        // With no points, the box collapses onto the center.
        return center to center

    val north = locations.fold(Double.NEGATIVE_INFINITY) { res, e -> max(res, e.latitude) }
    val south = locations.fold(Double.POSITIVE_INFINITY) { res, e -> min(res, e.latitude) }

    val west = locations.fold(Double.POSITIVE_INFINITY) { res, e -> min(res, e.longitude) }
    val east = locations.fold(Double.NEGATIVE_INFINITY) { res, e -> max(res, e.longitude) }

    // 以中心点为准, 取到各边界的最大距离
    val diffY = max(abs(center.latitude - north), abs(center.latitude - south))
    // E.g. a center latitude of 30 with north 31 and south 29.5 gives diffY 1, so the box spans
    // latitudes 31 to 29.
    val diffX = max(abs(center.longitude - west), abs(center.longitude - east))

    return Location(center.latitude + diffY, center.longitude - diffX, center.coordinateType) to
            Location(center.latitude - diffY, center.longitude + diffX, center.coordinateType)
}

fun routeLengthInMeters(locations: List<Location>): Double {
    return if (locations.size < 2) {
        0.toDouble()
    } else {
        // Sums the distances between consecutive pairs, so three points give two segments.
        locations.dropLast(1).zip(locations.drop(1)) { pre, latter -> pre.distance(latter) }.sum()
    }
}
