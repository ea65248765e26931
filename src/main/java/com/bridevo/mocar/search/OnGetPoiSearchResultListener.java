package com.bridevo.mocar.search;

/**
 * Poi检索结果的监听器
 */
public interface OnGetPoiSearchResultListener {
    /**
     * 获取poi检索结果
     *
     * @param result poi检索结果
     */
    void onGetPoiResult(PoiResult result);
}
