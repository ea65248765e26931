/*
 * Contract for a POI search backend that PoiSearch hands its calls to.
 */
package com.bridevo.mocar.search;

public interface IPoiSearch {
    void newInstance();

    boolean searchInCity(PoiCitySearchOption option);

    void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener);

    void destory();
}
