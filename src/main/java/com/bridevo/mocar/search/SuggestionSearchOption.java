/*
 * Holds suggestion query parameters in public fields that start as null or false. Each setter
 * stores one value and returns this, so a query can be built as new
 * SuggestionSearchOption().keyword(k).city(c).latlng(p).
 */
package com.bridevo.mocar.search;

import com.bridevo.mocar.util.LatLng;
import com.bridevo.mocar.util.LatLngBounds;

/**
 * 建议查询请求参数类
 */
public class SuggestionSearchOption {
    /**
     * The fields are public, so they can be read and written directly as well as through the
     * chained setters.
     */
    public String mCity = null;
    public String mKeyword = null;
    public LatLngBounds mLatlngBounds = null;
    public LatLng latLng = null;
    public boolean isAboard = false;

    /**
     * 设置城市
     */
    public SuggestionSearchOption city(String city) {
        this.mCity = city;
        return this;
    }

    /**
     * 设置查询关键字
     */
    public SuggestionSearchOption keyword(String key) {
        this.mKeyword = key;
        return this;
    }

    /**
     * 设置是否在国外查询
     */
    public SuggestionSearchOption isAboard(boolean isAboard) {
        // Only stores the flag; its effect depends on the backend that reads this option.
        this.isAboard = isAboard;
        return this;
    }

    /**
     * 设置查询边框
     */
    public SuggestionSearchOption latlngBounds(LatLngBounds latlngBounds) {
        this.mLatlngBounds = latlngBounds;
        return this;
    }

    /**
     * 设置经纬度
     */
    public SuggestionSearchOption latlng(LatLng latlng) {
        // Stores the point only; unset values stay null for the backend to handle.
        this.latLng = latlng;
        return this;
    }

}
