package com.bridevo.mocar.search;

/**
 * Geo编码检索结果的监听器
 */
public interface OnGetGeocodeResultListener {
    /**
     * 获取反向Geo检索结果
     *
     * @param result 反向Geo检索结果
     */
    void onGetReverseGeoCodeResult(ReGeoCodeResult result);
}
