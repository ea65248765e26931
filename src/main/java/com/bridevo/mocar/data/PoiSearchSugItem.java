/*
 * Plain holder built by one of two constructors; the one taking a LatLng always marks the row
 * LOCATION.
 */
package com.bridevo.mocar.data;

import com.bridevo.mocar.util.LatLng;

/**
 * One row of the place suggestions: a history entry or a place, with its keyword, address line
 * and, for places, its position.
 */
public class PoiSearchSugItem {
    public enum SugItemType {
        LOCATION,
        HISTORY
    }

    public SugItemType type;
    public String keyword;
    public String address;
    public LatLng location;

    /**
     * This constructor leaves location null, so a LOCATION row built here has no position.
     */
    public PoiSearchSugItem(SugItemType type, String keyword, String address) {
        this.type = type;
        this.keyword = keyword;
        this.address = address;
    }

    public PoiSearchSugItem(LatLng location, String keyword, String address) {
        this(SugItemType.LOCATION, keyword, address);
        this.location = location;
    }
}
