/*
 * Fronts a TencentPoiSearch backend created fresh for each instance. It rejects a null option and
 * otherwise forwards searches, the result listener and teardown to the backend. Results arrive
 * through the listener rather than as a return value.
 */
package com.bridevo.mocar.search;

import com.bridevo.mocar.search.tencent.TencentPoiSearch;

/**
 * POI检索
 * 发起搜索请求，调用setOnGetPoiSearchResultListener设置回调监听
 */
public class PoiSearch {

    private IPoiSearch iPoiSearch;

    private PoiSearch() {
        iPoiSearch = new TencentPoiSearch();
    }

    /**
     * 获取PoiSearch实例
     *
     * @return Poi检索实例
     */
    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    /**
     * 销毁检索实例
     */
    public void destroy() {
        // The constructor always assigns the backend, so this check only matters if the field is
        // changed later.
        if (iPoiSearch != null) {
            iPoiSearch.destory();
        }
    }

    /**
     * 设置poi检索结果监听者
     *
     * @param listener Poi检索结果的监听者
     */
    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        // Hands the listener straight to the backend, so it should be set before searchInCity for
        // results to be received.
        iPoiSearch.setOnGetPoiSearchResultListener(listener);
    }

    /**
     * 城市内检索
     *
     * @param option 城市内检索参数对象
     * @return 是否发起检索成功
     */
    public boolean searchInCity(PoiCitySearchOption option) {
        // A null option fails here with IllegalArgumentException and never reaches the backend; a
        // false return only reflects the backend's own answer.
        if (option == null) {
            throw new IllegalArgumentException("PoiCitySearchOption can not be null");
        }
       return iPoiSearch.searchInCity(option);
    }

}
