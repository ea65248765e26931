package com.bridevo.mocar.search;

import com.bridevo.mocar.util.LatLng;

/**
 * Generic contract for a route-planning backend, which RoutePlanSearch holds as a raw type and
 * forwards requests to.
 */
public interface IRouteSearch<T> {
    T newInstance();

    boolean walkingSearch(LatLng start, LatLng end);

    boolean drivingSearch(LatLng start, LatLng end);

    void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener);

    void destroy();
}
