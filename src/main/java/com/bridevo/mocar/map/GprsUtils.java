/*
 * Converts coordinates between the GCJ02 and BD09 systems named by the methods. Each method treats
 * the point as a radius and angle about the origin and nudges both with small sine and cosine
 * terms of X_PI times a coordinate. The two methods mirror each other, one adding a fixed offset
 * and the other removing it, so a round trip comes back close to the start but not exactly.
 */
package com.bridevo.mocar.map;

import com.bridevo.mocar.location.CoordinateType;
import com.bridevo.mocar.location.Location;

public class GprsUtils {
    private static final double PI = 3.14159265358979324;
    private static final double X_PI = PI * 3000.0 / 180.0;
    private static final double R = 6378245.0;
    private static final double EE = 0.00669342162296594323;

    public static Location convertGCJ02ToBD09(double gcjX, double gcjY) {
        final double z = Math.sqrt(gcjX * gcjX + gcjY * gcjY) + 0.00002 * Math.sin(gcjY * X_PI);
        final double theta = Math.atan2(gcjY, gcjX) + 0.000003 * Math.cos(gcjX * X_PI);
        final double bdX = z * Math.cos(theta) + 0.0065;
        final double bdY = z * Math.sin(theta) + 0.006;
        return new Location(bdY, bdX, CoordinateType.GCJ02);
    }

    public static Location convertBD09ToGCJ02(double bdX, double bdY) {
        // The offset is removed before the polar correction here, reversing the forward order
        // where it is added after.
        final double x = bdX - 0.0065;
        final double y = bdY - 0.006;
        final double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * X_PI);
        final double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * X_PI);
        final double gcjX = z * Math.cos(theta);
        final double gcjY = z * Math.sin(theta);
        return new Location(gcjY, gcjX, CoordinateType.GCJ02);
    }
}
