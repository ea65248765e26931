/*
 * Tests whether a point lies inside a polygon given as an ordered vertex list, where the modulo
 * supplies the closing edge from the last vertex back to the first. A point that exactly equals a
 * vertex, or lies exactly on a crossing edge, counts as inside. Otherwise ray casting flips a
 * parity flag for each non-horizontal edge that crosses the point's latitude on its
 * smaller-longitude side.
 */
package com.bridevo.mocar.map;

import com.bridevo.mocar.location.Location;

import java.util.List;

public class SpatialRelationUtil {

    /**
     * 判断点与多边形的关系
     * @param mPoints 多边形坐标点列表
     * @param point 待判断点
     * @return 返回boolean类型
     */
    public static boolean isPolygonContainsPoint(List<Location> mPoints,Location point) {
        // A null or empty polygon, or a null point, is never inside.
        if (mPoints == null || mPoints.size() == 0 || point == null) {
            return false;
        }

        for (int i = 0; i < mPoints.size(); i++) {
            // Uses exact double equality, so a vertex hit counts only when both coordinates match
            // exactly.
            if (point.longitude == mPoints.get(i).longitude && point.latitude == mPoints.get(i).latitude) {
                return true;
            }
        }
        
        boolean inside = false;
        int pointCount = mPoints.size();
        Location p1,p2;
        for(int i = 0; i < pointCount; i++){
            p1 = mPoints.get(i);
            p2 = mPoints.get((i + 1) % pointCount);
            //跳过水平边
            if (p1.latitude == p2.latitude)
                continue;

            if (point.latitude < Math.min(p1.latitude, p2.latitude))
                continue;

            if (point.latitude > Math.max(p1.latitude, p2.latitude))
                continue;

            //交点的x坐标值
            double x = (point.latitude - p1.latitude) * (p2.longitude - p1.longitude)
                    / (p2.latitude - p1.latitude) + p1.longitude;

            // Example: for an edge from (lat 0, lon 0) to (lat 2, lon 4) and a point at lat 1, x =
            // 1 * 4 / 2 + 0 = 2; longitude 2 returns true here, and longitude 3 flips the flag.
            if (x == point.longitude)
                return true;

            // Each such crossing flips the flag, so an odd number of crossings leaves the point
            // inside.
            if (x < point.longitude)
                inside = !inside;
        }

        return inside;
    }

}
