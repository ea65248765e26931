package com.bridevo.mocar.search;

import com.bridevo.mocar.util.LatLng;

/**
 * 逆地理编码参数类
 */
public class ReGeocodeOption {
    private LatLng latLng;

    /**
     * 设置逆地理位置来源坐标
     *
     * @param latLng 逆地理位置来源坐标
     * @return 当前实例
     */
    public ReGeocodeOption setLatLng(LatLng latLng) {
        // Returns this so calls can chain. A null coordinate is accepted and passed along
        // unchanged.
        this.latLng = latLng;
        return this;
    }

    /**
     * @return 获取逆地理位置来源坐标
     */
    public LatLng getLatLng() {
        return latLng;
    }
}
