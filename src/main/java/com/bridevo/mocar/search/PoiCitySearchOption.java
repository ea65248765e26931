/*
 * Collects POI city-search parameters in public fields, each null or false until set. Every setter
 * returns this so calls chain, as in new PoiCitySearchOption().city(c).keyword(k).latlng(p).
 */
package com.bridevo.mocar.search;

import com.bridevo.mocar.util.LatLng;
import com.bridevo.mocar.util.LatLngBounds;

public class PoiCitySearchOption {
    public String mCity = null;
    public String mKeyword = null;
    public LatLngBounds mLatlngBounds = null;
    public LatLng latLng = null;
    public boolean isAboard = false;

    public PoiCitySearchOption city(String city) {
        this.mCity = city;
        return this;
    }

    public PoiCitySearchOption keyword(String key) {
        this.mKeyword = key;
        return this;
    }

    public PoiCitySearchOption latlngBounds(LatLngBounds latlngBounds) {
        this.mLatlngBounds = latlngBounds;
        return this;
    }

    /**
     * Only stores the flag; its effect depends on the backend that reads this option.
     */
    public PoiCitySearchOption isAboard(boolean isAboard) {
        this.isAboard = isAboard;
        return this;
    }

    public PoiCitySearchOption latlng(LatLng latlng) {
        this.latLng = latlng;
        return this;
    }
}
