/*
 * Runs keyword place searches and keyword suggestion lookups within a city, biased toward the
 * device's current position, through one shared instance. Each request method reads the current
 * location from the location provider and builds a 4-degree box around it. It then creates its
 * search client on first use, points that client at the caller's listener and sends the query.
 * destroy releases both clients, and a later request creates them again.
 */
package com.bridevo.mocar.passport;

import android.text.TextUtils;

import com.bridevo.mocar.location.Location;
import com.bridevo.mocar.location.LocationProviderKt;
import com.bridevo.mocar.search.OnGetPoiSearchResultListener;
import com.bridevo.mocar.search.OnGetSuggestionResultListener;
import com.bridevo.mocar.search.PoiCitySearchOption;
import com.bridevo.mocar.search.PoiSearch;
import com.bridevo.mocar.search.SuggestionSearch;
import com.bridevo.mocar.search.SuggestionSearchOption;
import com.bridevo.mocar.util.LatLng;
import com.bridevo.mocar.util.LatLngBounds;

@Deprecated
public class PoiSearchManager {
    private static final String TAG = "LocationManager";
    /**
     * Created eagerly when the class loads; callers reach it only through getInstance, since the
     * constructor is private.
     */
    private static final PoiSearchManager sInstance = new PoiSearchManager();
    /**
     * Created lazily by startPoiSearch and reused across calls until destroy clears it.
     */
    private PoiSearch mPoiSearch = null;
    private SuggestionSearch mSuggestionSearch = null;

    private PoiSearchManager() {
    }

    public static PoiSearchManager getInstance() {
        return sInstance;
    }

    /**
     * 根据POI检索目的地
     *
     * @param local   city name
     */
    public void startPoiSearch(String keyword, String local, OnGetPoiSearchResultListener poiSearchResultListener) {
        LatLngBounds bounds = buildSearchBounds();
        // An empty or null keyword, or a null city, sends no request, so the listener is never
        // called.
        if (!TextUtils.isEmpty(keyword) && local != null) {
            PoiCitySearchOption poiCitySearchOption = new PoiCitySearchOption()
                    .city(local)
                    .keyword(keyword)
                    .latlngBounds(bounds)
                    .latlng(new LatLng(LocationProviderKt.getLocationProvider().getLocation().get().latitude, LocationProviderKt.getLocationProvider().getLocation().get().longitude))
                    .isAboard(!LocationProviderKt.getLocationProvider().isInChina());

            if (mPoiSearch == null) {
                mPoiSearch = PoiSearch.newInstance();
            }
            // The listener is replaced on every call, so results go to the listener of the latest
            // request, which shares this one client.
            mPoiSearch.setOnGetPoiSearchResultListener(poiSearchResultListener);
            mPoiSearch.searchInCity(poiCitySearchOption);
        }
    }

    public void startPoiSugSearch(String keyword, String local, OnGetSuggestionResultListener suggestionResultListener) {
        if (!TextUtils.isEmpty(keyword) && local != null) {
            LatLngBounds bounds = buildSearchBounds();
            SuggestionSearchOption suggestionSearchOption = new SuggestionSearchOption()
                    .city(local)
                    .keyword(keyword)
                    .latlngBounds(bounds)
                    .latlng(new LatLng(LocationProviderKt.getLocationProvider().getLocation().get().latitude, LocationProviderKt.getLocationProvider().getLocation().get().longitude))
                    .isAboard(!LocationProviderKt.getLocationProvider().isInChina());

            if (mSuggestionSearch == null) {
                mSuggestionSearch = SuggestionSearch.newInstance();
            }

            // As with the place search, each call replaces this single client's listener.
            mSuggestionSearch.setOnGetSuggestionResultListener(suggestionResultListener);
            mSuggestionSearch.requestSuggestion(suggestionSearchOption);
        }
    }

    /**
     * Offsets the current position by 2 degrees each way; at latitude 30, longitude 120 the
     * corners are (28, 118) and (32, 122).
     */
    private LatLngBounds buildSearchBounds() {
        Location currentLatLng = LocationProviderKt.getLocationProvider().getLocation().get();
        return new LatLngBounds.Builder()
                .include(new LatLng(currentLatLng.latitude - 2, currentLatLng.longitude - 2))
                .include(new LatLng(currentLatLng.latitude + 2, currentLatLng.longitude + 2))
                .build();
    }

    /**
     * Nulling each field after destroy lets the next request create a fresh client instead of
     * reusing a released one.
     */
    public void destroy() {
        if (mPoiSearch != null) {
            mPoiSearch.destroy();
            mPoiSearch = null;
        }

        if (mSuggestionSearch != null) {
            mSuggestionSearch.destroy();
            mSuggestionSearch = null;
        }
    }
}
