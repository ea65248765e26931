/*
 * Turns a latitude and longitude into an address by calling a map web service. reverseGeoCode
 * builds a GET URL from webServiceBase, the geocoder path and a query with the key read from the
 * app's manifest, then sends it through AsyncHttpsClient. When the response or failure arrives,
 * the callback fills one shared ReGeoCodeResult. It either parses the JSON or maps the HTTP error.
 * It then posts the listener call to the main thread. The listener is read only when the response
 * arrives, and with no listener set the result is dropped.
 */
package com.bridevo.mocar.search.tencent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bridevo.mocar.lib.core.android.app.AndroidApplicationKt;
import com.bridevo.mocar.search.ERRORNO;
import com.bridevo.mocar.search.IGeoCoder;
import com.bridevo.mocar.search.OnGetGeocodeResultListener;
import com.bridevo.mocar.search.ReGeoCodeResult;
import com.bridevo.mocar.search.ReGeocodeOption;
import com.bridevo.mocar.util.AsyncHttpsClient;
import com.bridevo.mocar.util.CoordType;
import com.bridevo.mocar.util.HttpStateUtil;
import com.bridevo.mocar.util.LatLng;

import org.json.JSONException;
import org.json.JSONObject;

public class QQGeoCoder implements IGeoCoder {

    /**
     * Path appended to TencentMapHelper.webServiceBase to form the request URL.
     */
    private static final String URI = "/ws/geocoder/v1";

    private Context mContext;
    private OnGetGeocodeResultListener mListener;

    /**
     * Bound to the main looper so the listener always runs on the UI thread, whatever thread the
     * HTTP callback uses.
     */
    private Handler mHandler;

    /**
     * The handler is created first and newInstance then loads the application context that
     * packTencentRequestParameter needs for the key lookup.
     */
    public QQGeoCoder() {
        mHandler = new Handler(Looper.getMainLooper());
        newInstance();
    }

    @Override
    public void newInstance() {
        mContext = AndroidApplicationKt.getAndroidApp();
    }

    @Override
    public boolean reverseGeoCode(ReGeocodeOption option) {
        if (option == null) {
            throw new IllegalArgumentException("option can not be null");
        }

        return reverseGeoCodeTencent(option);
    }

    private boolean reverseGeoCodeTencent(ReGeocodeOption option) {
        if (option == null) {
            throw new IllegalArgumentException("option can not be null");
        }

        // A new client per call, so overlapping requests share no client state.
        AsyncHttpsClient client = new AsyncHttpsClient();
        StringBuilder uriBuilder = new StringBuilder(TencentMapHelper.webServiceBase + URI);
        uriBuilder.append("?").append(packTencentRequestParameter(option));

        // Starts as NO_ERROR; the callbacks overwrite it with parsed data or an error before it
        // reaches the listener.
        final ReGeoCodeResult result = new ReGeoCodeResult(ERRORNO.NO_ERROR);
        if (TextUtils.isEmpty(uriBuilder.toString())) {
            result.setError(ERRORNO.SEARCH_OPTION_ERROR);
            return false;
        }

        // Parsing runs on the client's callback thread, and only the listener call is moved to the
        // main thread.
        client.get(uriBuilder.toString(), new AsyncHttpsClient.ProtoResultCallback() {
            @Override
            public void onSuccess(String response) {
                if (mListener != null) {
                    parseTencentResponse(result, response);

                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mListener.onGetReverseGeoCodeResult(result);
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
                            mListener.onGetReverseGeoCodeResult(result);
                        }
                    });
                }
            }
        });

        return true;
    }

    /**
     * Throws if the option or its LatLng is null; for latitude 39.9, longitude 116.4 and a Chinese
     * locale this gives "output=json&language=cn&location=39.9,116.4&key=" followed by the
     * manifest key, latitude first.
     */
    private String packTencentRequestParameter(ReGeocodeOption option) {
        if (option == null) {
            throw new IllegalArgumentException("option can not be null");
        }

        LatLng latLng = option.getLatLng();
        if (latLng == null) {
            throw new IllegalArgumentException("latLng can not be null");
        }

        StringBuilder parameters = new StringBuilder();
        parameters.append("output=json");
        parameters.append("&").append("language=").append(TencentMapHelper.lang());
        parameters.append("&").append("location=").append(latLng.latitude)
                .append(",").append(latLng.longitude);
        parameters.append("&").append("key=").append(TencentMapHelper.getMapKey(mContext));

        return parameters.toString();
    }

    /**
     * Status 0 is success and fills whichever fields are present; any other status is mapped by
     * HttpStateUtil; a missing status or malformed JSON, including a location without lat or lng,
     * sets SEARCH_SERVER_INTERNAL_ERROR.
     */
    private void parseTencentResponse(ReGeoCodeResult result, String response) {
        try {
            JSONObject geocodeJO = new JSONObject(response);
            if (geocodeJO.has("status")) {
                if (geocodeJO.getInt("status") == 0) {
                    JSONObject resultObj = geocodeJO.getJSONObject("result");
                    if (resultObj.has("location")) {
                        JSONObject location = resultObj.getJSONObject("location");
                        result.setLocation(new LatLng(location.getDouble("lat"),
                                location.getDouble("lng")));
                    }

                    if (resultObj.has("address")) {
                        String formattedAddress = resultObj.getString("address");
                        result.setAddress(formattedAddress);
                    }

                    if (resultObj.has("ad_info")) {
                        JSONObject adInfoObject = resultObj.getJSONObject("ad_info");
                        // The same adcode fills both the city code and the ad code; without an
                        // adcode both are set to 0.
                        if (adInfoObject.has("adcode")) {
                            result.setCitycode(adInfoObject.getInt("adcode"));
                            result.setAdCode(adInfoObject.getInt("adcode"));
                        } else {
                            result.setCitycode(0);
                            result.setAdCode(0);
                        }

                    }

                    // Without address_component an empty component is stored and the method
                    // returns before setCoordType runs.
                    ReGeoCodeResult.AddressComponent addressDetail = new ReGeoCodeResult.AddressComponent();
                    if (!resultObj.has("address_component")) {
                        result.setAddressDetail(addressDetail);
                        return;
                    }

                    JSONObject component = resultObj.getJSONObject("address_component");
                    if (component.has("nation")) {
                        addressDetail.countryName = component.getString("nation");
                    }

                    // ad_level_1 fills province and ad_level_2 fills city; each missing key leaves
                    // that field unset.
                    if (component.has("ad_level_1")) {
                        addressDetail.province = component.getString("ad_level_1");
                    }

                    if (component.has("ad_level_2")) {
                        addressDetail.city = component.getString("ad_level_2");
                    }

                    if (component.has("street")) {
                        addressDetail.street = component.getString("street");
                    }

                    result.setAddressDetail(addressDetail);
                    // Coordinates from this service are tagged as GCJ02.
                    result.setCoordType(CoordType.GCJ02);

                } else {
                    int status = geocodeJO.getInt("status");
                    HttpStateUtil.transBaiduState(status, result);
                }
            } else {
                result.setError(ERRORNO.SEARCH_SERVER_INTERNAL_ERROR);
            }
        } catch (JSONException e) {
            result.setError(ERRORNO.SEARCH_SERVER_INTERNAL_ERROR);
        }
    }

    @Override
    public void setOnGetGeoCodeResultListener(OnGetGeocodeResultListener listener) {
        mListener = listener;
    }

    @Override
    public void destroy() {

    }
}
