/*
 * Runs a keyword search for places, either inside a named city or near a coordinate, against the
 * same web service as the geocoder. searchInCity builds the GET URL from webServiceBase, the
 * search path and an encoded query, then sends it through AsyncHttpsClient. The callback fills one
 * shared PoiResult by parsing the JSON "data" array into PoiInfo entries or by mapping the HTTP
 * error. It then posts the listener call to the main thread through mHandler. The listener is read
 * only when the response arrives, so with none set the result is dropped.
 */
package com.bridevo.mocar.search.tencent;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bridevo.mocar.lib.core.android.app.AndroidApplicationKt;
import com.bridevo.mocar.search.ERRORNO;
import com.bridevo.mocar.search.IPoiSearch;
import com.bridevo.mocar.search.OnGetPoiSearchResultListener;
import com.bridevo.mocar.search.PoiCitySearchOption;
import com.bridevo.mocar.search.PoiInfo;
import com.bridevo.mocar.search.PoiResult;
import com.bridevo.mocar.util.AsyncHttpsClient;
import com.bridevo.mocar.util.CoordType;
import com.bridevo.mocar.util.HttpStateUtil;
import com.bridevo.mocar.util.LatLng;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TencentPoiSearch implements IPoiSearch {

    /**
     * Path appended to TencentMapHelper.webServiceBase to form the search URL.
     */
    private static final String URI = "/ws/place/v1/search";

    private Context mContext;
    private OnGetPoiSearchResultListener mListener;
    private Handler mHandler;

    /**
     * The main-looper handler is created before newInstance loads the context used for the key
     * lookup.
     */
    public TencentPoiSearch() {
        mHandler = new Handler(Looper.getMainLooper());
        newInstance();
    }

    @Override
    public boolean searchInCity(PoiCitySearchOption option) {
        if (option == null) {
            throw new IllegalArgumentException("option can not be null");
        }

        AsyncHttpsClient client = new AsyncHttpsClient();
        StringBuilder uriBuilder = new StringBuilder(TencentMapHelper.webServiceBase + URI);
        uriBuilder.append("?").append(packTencentRequestParameter(option));

        // Shared by both callbacks; parsing or error mapping overwrites the initial NO_ERROR
        // before delivery.
        final PoiResult result = new PoiResult(ERRORNO.NO_ERROR);
        if (TextUtils.isEmpty(uriBuilder.toString())) {
            result.setError(ERRORNO.SEARCH_OPTION_ERROR);
            return false;
        }

        // Parsing runs on the client's callback thread, and only the listener call is posted to
        // the main thread.
        client.get(uriBuilder.toString(), new AsyncHttpsClient.ProtoResultCallback() {
            @Override
            public void onSuccess(String response) {
                if (mListener != null) {
                    parseTencentResponse(result, response);

                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mListener.onGetPoiResult(result);
                        }
                    });
                }
            }

            @Override
            public void onFailed(AsyncHttpsClient.HttpStateError httpStateError) {
                if (mListener != null) {
                    HttpStateUtil.transMapSDKState(httpStateError, result);

                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mListener.onGetPoiResult(result);
                        }
                    });
                }
            }
        });

        return true;
    }

    /**
     * Status 0 with "data" gives a list and NO_ERROR, even for an empty array; status 0 without
     * "data" gives RESULT_NOT_FOUND; other statuses go to HttpStateUtil; a missing status or any
     * JSONException gives SEARCH_SERVER_INTERNAL_ERROR.
     */
    private void parseTencentResponse(PoiResult result, String response) {
        try {
            JSONObject poiSearchJO = new JSONObject(response);
            if (poiSearchJO.has("status")) {
                if (poiSearchJO.getInt("status") == 0) {
                    if (poiSearchJO.has("data")) {
                        JSONArray dataArray = poiSearchJO.getJSONArray("data");
                        List<PoiInfo> midPoiInfos = new ArrayList<>();

                        // One PoiInfo per array entry, in response order; absent keys leave that
                        // field unset, but a location lacking lat or lng throws and the list is
                        // never stored.
                        for (int i = 0; i < dataArray.length(); i++) {
                            PoiInfo midPoiInfo = new PoiInfo();
                            JSONObject poiInfoObj = dataArray.getJSONObject(i);

                            if (poiInfoObj.has("title")) {
                                String title = poiInfoObj.getString("title");
                                midPoiInfo.setName(title);
                            }

                            if (poiInfoObj.has("id")) {
                                String id = poiInfoObj.getString("id");
                                midPoiInfo.setUid(id);
                            }

                            if (poiInfoObj.has("address")) {
                                String address = poiInfoObj.getString("address");
                                midPoiInfo.setAddress(address);
                            }

                            if (poiInfoObj.has("tel")) {
                                String tel = poiInfoObj.getString("tel");
                                midPoiInfo.setPhoneNum(tel);
                            }

                            // The PoiInfo city field receives the ad_info "province" value.
                            if (poiInfoObj.has("ad_info")) {
                                JSONObject cityObj = poiInfoObj.getJSONObject("ad_info");
                                if (cityObj.has("province")) {
                                    String city = cityObj.getString("province");
                                    midPoiInfo.setCity(city);
                                }
                            }

                            if (poiInfoObj.has("location")) {
                                JSONObject location = poiInfoObj.getJSONObject("location");
                                midPoiInfo.setLocation(new LatLng(location.getDouble("lat"),
                                        location.getDouble("lng")));
                            }

                            // Every entry is tagged GCJ02, whether or not it had a location.
                            midPoiInfo.setType(CoordType.GCJ02);
                            midPoiInfos.add(midPoiInfo);
                        }

                        result.setPoiInfo(midPoiInfos);
                        result.setError(ERRORNO.NO_ERROR);

                    } else {
                        result.setError(ERRORNO.RESULT_NOT_FOUND);
                    }
                } else {
                    int status = poiSearchJO.getInt("status");
                    HttpStateUtil.transBaiduState(status, result);
                }
            } else {
                result.setError(ERRORNO.SEARCH_SERVER_INTERNAL_ERROR);
            }
        } catch (JSONException e) {
            result.setError(ERRORNO.SEARCH_SERVER_INTERNAL_ERROR);
        }
    }

    /**
     * With isAboard and a point at 22.5, 114.0 the boundary is "nearby(22.5,114.0,10000)";
     * otherwise it is "region(" plus the encoded city plus ",0)". latLng is read only in the first
     * case, and the keyword is URI-encoded, so "coffee shop" becomes "coffee%20shop".
     */
    private String packTencentRequestParameter(PoiCitySearchOption option) {
        if (option == null) {
            throw new IllegalArgumentException("option can not be null");
        }

        StringBuilder parameters = new StringBuilder();
        parameters.append("output=json");
        parameters.append("&").append("language=").append(TencentMapHelper.lang());
        parameters.append("&").append("keyword=").append(Uri.encode(option.mKeyword));

        if (option.isAboard) {
            parameters.append("&").append("boundary=nearby(")
                    .append(option.latLng.latitude)
                    .append(",").append(option.latLng.longitude).append(",10000)");
        } else {
            parameters.append("&").append("boundary=region(")
                    .append(Uri.encode(option.mCity)).append(",0)");
        }

        parameters.append("&").append("key=").append(TencentMapHelper.getMapKey(mContext));

        return parameters.toString();
    }

    @Override
    public void newInstance() {
        mContext = AndroidApplicationKt.getAndroidApp();
    }

    @Override
    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        mListener = listener;
    }

    @Override
    public void destory() {

    }
}
