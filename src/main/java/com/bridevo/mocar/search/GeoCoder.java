/*
 * Exposes reverse geocoding through an IGeoCoder backend, a QQGeoCoder created fresh for each
 * instance, and forwards every call to it unchanged.
 */
package com.bridevo.mocar.search;

import com.bridevo.mocar.search.tencent.QQGeoCoder;

/**
 * 此类表示一个Geo编码检索的实例
 */
public class GeoCoder {
    private IGeoCoder iGeoCoder;

    private GeoCoder() {
        iGeoCoder = new QQGeoCoder();
    }

    /**
     * Returns the constant 1 for every instance, whatever the backend does.
     */
    public int getSource() {
        return 1;
    }

    /**
     * 获取GeoCoder实例对象
     *
     * @return Geo编码检索实例
     */
    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    /**
     * 反Geo编码查询
     *
     * @param option 反Geo编码查询参数类Option
     * @return 是否请求成功
     */
    public boolean reverseGeoCode(ReGeocodeOption option) {
        return iGeoCoder.reverseGeoCode(option);
    }

    /**
     * 设置Geo编码检索结果监听者
     *
     * @param listener Geo编码检索结果监听者
     */
    public void setOnGetGeoCodeResultListener(OnGetGeocodeResultListener listener) {
        iGeoCoder.setOnGetGeoCodeResultListener(listener);
    }

    /**
     * 销毁Geo编码类实例
     */
    public void destroy() {
        // The backend reference is not cleared here, so later calls still reach the destroyed
        // backend.
        iGeoCoder.destroy();
    }
}
