/*
 * Names the three coordinate systems a location can be expressed in.
 */
package com.bridevo.mocar.util;

public enum CoordType {
    /**
     * WGS84坐标系(GPS坐标系)
     */
    WGS84,
    /**
     * GCJ02坐标系（国测局坐标系）
     */
    GCJ02,
    /**
     * 百度地图经纬度坐标系
     */
    BD09LL
}
