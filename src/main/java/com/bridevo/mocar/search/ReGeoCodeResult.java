/*
 * Holds the answer to a reverse geocoding lookup: the error code goes to the base class through
 * the constructor, and the location, address line, city and area codes, address parts, coordinate
 * type and POI sit in plain fields. Setters fill these fields one by one after construction, so a
 * reader sees null or 0 for any field that was not set.
 */
package com.bridevo.mocar.search;

import com.bridevo.mocar.util.CoordType;
import com.bridevo.mocar.util.LatLng;

/**
 * 反Geo编码查询结果
 */
public class ReGeoCodeResult extends BaseSearchResult {
    private LatLng location;
    private String address;
    private int citycode;
    private int adCode;
    private AddressComponent addressDetail;
    private CoordType coordType;
    private PoiInfo poiInfo;

    /**
     * Only the error code is set here; every other field keeps its default of null or 0 until its
     * setter runs.
     */
    public ReGeoCodeResult(ERRORNO errno) {
        super(errno);
    }

    public LatLng getLocation() {
        return location;
    }

    public void setLocation(LatLng location) {
        this.location = location;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getCitycode() {
        return citycode;
    }

    public void setCitycode(int citycode) {
        this.citycode = citycode;
    }

    public int getAdCode() {
        return adCode;
    }

    public void setAdCode(int adCode) {
        this.adCode = adCode;
    }

    public AddressComponent getAddressDetail() {
        return addressDetail;
    }

    public void setAddressDetail(AddressComponent addressDetail) {
        this.addressDetail = addressDetail;
    }

    public CoordType getCoordType() {
        return coordType;
    }

    public void setCoordType(CoordType coordType) {
        this.coordType = coordType;
    }

    /**
     * The POI at the location; the reverse geocoder does not ask for POIs, so this stays null.
     */
    public PoiInfo getPoiInfo() {
        return poiInfo;
    }

    /**
     * 地址组成部分
     */
    public static class AddressComponent {
        /**
         * Public mutable fields with no accessors; each one is null until someone assigns it.
         */
        public String countryName;
        public String province;
        public String city;
        public String street;
    }
}
