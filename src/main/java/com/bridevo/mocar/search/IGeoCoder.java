/*
 * Contract for a reverse-geocoding backend, which GeoCoder forwards its calls to.
 */
package com.bridevo.mocar.search;

public interface IGeoCoder {
    void newInstance();

    boolean reverseGeoCode(ReGeocodeOption option);

    void setOnGetGeoCodeResultListener(OnGetGeocodeResultListener listener);

    void destroy();
}
