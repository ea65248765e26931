/*
 * Requests walking and driving routes between two points from the web service's direction endpoint
 * and turns the JSON reply into route results. Each search builds a URL from the shared base, the
 * mode path and the query from packRequestParameters, then fires an asynchronous GET. The matching
 * parse method fills a result object, which the callback hands to the single listener set through
 * setOnGetRoutePlanResultListener. The listener is checked when the reply arrives, so it must be
 * set before a search starts; a null listener means the reply is dropped. Walking replies are
 * parsed and delivered through mHandler on the main looper, while driving replies are parsed and
 * delivered inside the client callback itself.
 */
package com.bridevo.mocar.search.tencent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bridevo.mocar.lib.core.android.app.AndroidApplicationKt;
import com.bridevo.mocar.search.DrivingRouteResult;
import com.bridevo.mocar.search.ERRORNO;
import com.bridevo.mocar.search.IRouteSearch;
import com.bridevo.mocar.search.OnGetRoutePlanResultListener;
import com.bridevo.mocar.search.WalkingRouteResult;
import com.bridevo.mocar.util.AsyncHttpsClient;
import com.bridevo.mocar.util.CoordType;
import com.bridevo.mocar.util.HttpStateUtil;
import com.bridevo.mocar.util.LatLng;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the route search contract parameterised by itself, so newInstance returns this
 * concrete type.
 */
public class TencentRoutePlanSearch implements IRouteSearch<TencentRoutePlanSearch> {
    private static final String URI = "/ws/direction/v1/";
    private static final String DRIVING = "driving/";
    private static final String WALKING = "walking/";
    private OnGetRoutePlanResultListener mListener;
    /**
     * Bound to the main looper; walking searches post their parsing and delivery through it.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Application context taken when the instance is built and used only to look up the service
     * key in packRequestParameters.
     */
    private Context mContext = AndroidApplicationKt.getAndroidApp();

    @Override
    public TencentRoutePlanSearch newInstance() {
        // The new instance starts with no listener; the one set on this instance is not carried
        // over.
        return new TencentRoutePlanSearch();
    }

    @Override
    public boolean walkingSearch(LatLng start, LatLng end) {
        AsyncHttpsClient client = new AsyncHttpsClient();
        StringBuilder sb = new StringBuilder(TencentMapHelper.webServiceBase + URI);
        // 前往的方式
        sb.append(WALKING);
        sb.append("?");
        // Walking passes an empty policy, so no policy parameter is added. A null start or end
        // throws IllegalArgumentException here, synchronously, before any request is sent.
        sb.append(packRequestParameters(start, end, ""));

        // Starts as NO_ERROR; the parser or the failure mapping overwrites the error code, and
        // this same object reaches the listener in every outcome.
        final WalkingRouteResult result = new WalkingRouteResult(ERRORNO.NO_ERROR);
        if (TextUtils.isEmpty(sb.toString())) {
            result.setError(ERRORNO.SEARCH_OPTION_ERROR);
            return false;
        }
        client.get(sb.toString(), new AsyncHttpsClient.ProtoResultCallback() {
            @Override
            public void onSuccess(String string) {
                // The listener is checked here and used again inside the Runnable; if it is null
                // when the reply arrives, the response is discarded without parsing.
                if (mListener != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Parsing runs on the main thread. Only a successful parse marks the
                            // coordinates as GCJ02; a failed parse is still delivered so the
                            // caller can read the error code.
                            if (parseWalkResponse(result, string)) {
                                result.setType(CoordType.GCJ02);
                                mListener.onGetWalkingRouteResult(result);
                            } else {
                                mListener.onGetWalkingRouteResult(result);
                            }
                        }
                    });
                }
            }

            @Override
            public void onFailed(AsyncHttpsClient.HttpStateError error) {
                if (mListener != null) {
                    // The transport error is mapped into result before posting, so the main-thread
                    // delivery sees the final error code.
                    HttpStateUtil.transMapSDKState(error, result);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mListener.onGetWalkingRouteResult(result);
                        }
                    });
                }
            }
        });
        // true means the request was dispatched, not that a route was found; the outcome arrives
        // later through the listener.
        return true;
    }

    @Override
    public boolean drivingSearch(LatLng start, LatLng end) {
        AsyncHttpsClient client = new AsyncHttpsClient();
        StringBuilder sb = new StringBuilder(TencentMapHelper.webServiceBase + URI);
        // 前往的方式
        sb.append(DRIVING);
        sb.append("?");
        // Driving requests the LEAST_TIME,REAL_TRAFFIC policy, which packRequestParameters appends
        // as policy=LEAST_TIME,REAL_TRAFFIC.
        sb.append(packRequestParameters(start, end, "LEAST_TIME,REAL_TRAFFIC"));

        final DrivingRouteResult result = new DrivingRouteResult(ERRORNO.NO_ERROR);
        if (TextUtils.isEmpty(sb.toString())) {
            result.setError(ERRORNO.SEARCH_OPTION_ERROR);
            return false;
        }
        client.get(sb.toString(), new AsyncHttpsClient.ProtoResultCallback() {
            @Override
            public void onSuccess(String string) {
                if (mListener != null) {
                    // Parsed and delivered directly in the client callback without going through
                    // mHandler, so the listener runs on whichever thread the client uses for its
                    // callbacks.
                    if (parseDriverResponse(result, string)) {
                        result.setType(CoordType.GCJ02);
                        mListener.onGetDrivingRouteResult(result);
                    } else {
                        mListener.onGetDrivingRouteResult(result);
                    }
                }
            }

            @Override
            public void onFailed(AsyncHttpsClient.HttpStateError error) {
                if (mListener != null) {
                    // The error is mapped and then delivered directly in the callback, as in
                    // onSuccess above.
                    HttpStateUtil.transMapSDKState(error, result);
                    mListener.onGetDrivingRouteResult(result);
                }
            }
        });
        return true;
    }

    @Override
    public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
        mListener = listener;
    }

    @Override
    public void destroy() {

    }

    /**
     * Fills result from the reply and returns true only when status is 0 and a routes member is
     * present with at least one route. A nonzero status is mapped through transBaiduState, a
     * missing routes member sets RESULT_NOT_FOUND, and an empty routes array returns false without
     * changing the error code. Any exception sets SEARCH_SERVER_INTERNAL_ERROR, including one from
     * malformed JSON, a missing result object or an empty polyline.
     */
    private boolean parseWalkResponse(WalkingRouteResult result, String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.getInt("status") != 0) {
                int state = jsonObject.getInt("status");
                HttpStateUtil.transBaiduState(state, result);
                return false;
            }

            JSONObject subLevelObj = jsonObject.getJSONObject("result");
            // 路线不可达
            if (!subLevelObj.has("routes")) {
                result.setError(ERRORNO.RESULT_NOT_FOUND);
                return false;
            }

            if (subLevelObj.has("routes")) {
                JSONArray stepsJA = subLevelObj.getJSONArray("routes");
                if (stepsJA.length() < 1)
                    return false;
                JSONObject stepJO = stepsJA.getJSONObject(0);

                // parse the first route: duration, distance and path
                if (stepJO.has("duration")) {
                    int duration = stepJO.getInt("duration");
                    // The reported duration is multiplied by 60, so 12 becomes 720.
                    result.setDuration(duration * 60);
                }

                if (stepJO.has("distance")) {
                    int distance = stepJO.getInt("distance");
                    result.setDistance(distance);
                }

                if (stepJO.has("polyline")) {
                    JSONArray polylineJA = stepJO.getJSONArray("polyline");
                    double[] sLocs = new double[polylineJA.length()];
                    for (int j = 0; j < polylineJA.length(); ++j) {
                        sLocs[j] = polylineJA.getDouble(j);
                    }
                    // delta-compressed polyline: each value after the first pair is an offset in 1e-6 degrees
                    for (int j = 2; j < sLocs.length; ++j) {
                        // Each index adds to the value two places back, which is already decoded,
                        // so offsets accumulate separately for latitude and longitude: [39.9,
                        // 116.4, 1000, -2000] becomes [39.9, 116.4, 39.901, 116.398].
                        sLocs[j] = sLocs[j - 2] + sLocs[j] / 1000000.0;
                    }

                    List<LatLng> poiList = new ArrayList<>();
                    // Pairs are read as latitude then longitude; an odd trailing value is ignored
                    // because length / 2 rounds down.
                    for (int k = 0; k < sLocs.length / 2; ++k) {
                        LatLng point = new LatLng(sLocs[k * 2], sLocs[k * 2 + 1]);
                        poiList.add(point);
                    }
                    result.setPaths(poiList);
                    // With an empty polyline, get(0) throws, and the catch below turns that into
                    // SEARCH_SERVER_INTERNAL_ERROR.
                    result.setStartPos(poiList.get(0));
                    result.setTargetPos(poiList.get(poiList.size() - 1));
                }
            }
            return true;
        } catch (Exception e) {
            result.setError(ERRORNO.SEARCH_SERVER_INTERNAL_ERROR);
        }
        return false;
    }

    /**
     * Applies the same status, routes, duration and polyline rules as parseWalkResponse to a
     * DrivingRouteResult, with the same return values and error codes.
     */
    private boolean parseDriverResponse(DrivingRouteResult result, String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.getInt("status") != 0) {
                int state = jsonObject.getInt("status");
                HttpStateUtil.transBaiduState(state, result);
                return false;
            }

            JSONObject subLevelObj = jsonObject.getJSONObject("result");
            // 路线不可达
            if (!subLevelObj.has("routes")) {
                result.setError(ERRORNO.RESULT_NOT_FOUND);
                return false;
            }
            if (subLevelObj.has("routes")) {
                JSONArray stepsJA = subLevelObj.getJSONArray("routes");
                if (stepsJA.length() < 1)
                    return false;
                JSONObject stepJO = stepsJA.getJSONObject(0);

                // parse the first route: duration, distance and path
                if (stepJO.has("duration")) {
                    int duration = stepJO.getInt("duration");
                    result.setDuration(duration * 60);
                }

                if (stepJO.has("distance")) {
                    int distance = stepJO.getInt("distance");
                    result.setDistance(distance);
                }

                if (stepJO.has("polyline")) {
                    JSONArray polylineJA = stepJO.getJSONArray("polyline");
                    double[] sLocs = new double[polylineJA.length()];
                    for (int j = 0; j < polylineJA.length(); ++j) {
                        sLocs[j] = polylineJA.getDouble(j);
                    }
                    // delta-compressed polyline: each value after the first pair is an offset in 1e-6 degrees
                    for (int j = 2; j < sLocs.length; ++j) {
                        // Same cumulative decoding as the walking parser, with each value an
                        // offset from the decoded value two places back.
                        sLocs[j] = sLocs[j - 2] + sLocs[j] / 1000000.0;
                    }

                    List<LatLng> poiList = new ArrayList<>();
                    for (int k = 0; k < sLocs.length / 2; ++k) {
                        LatLng point = new LatLng(sLocs[k * 2], sLocs[k * 2 + 1]);
                        poiList.add(point);
                    }
                    result.setPaths(poiList);
                    result.setStartPos(poiList.get(0));
                    result.setTargetPos(poiList.get(poiList.size() - 1));
                }
            }
            return true;
        } catch (Exception e) {
            result.setError(ERRORNO.SEARCH_SERVER_INTERNAL_ERROR);
        }
        return false;
    }

    /**
     * Builds from=lat,lng&to=lat,lng&key=...&language=..., adding &policy=... only when policy is
     * non-empty. Values are appended without URL encoding.
     */
    private String packRequestParameters(LatLng start, LatLng end, String policy) {
        if (null == start || null == end) {
            throw new IllegalArgumentException("start or end point can not be null");
        }

        StringBuilder sb = new StringBuilder();
        sb.append("from=").append(start.latitude).append(",").append(start.longitude);
        sb.append("&");
        sb.append("to=").append(end.latitude).append(",").append(end.longitude);
        sb.append("&");
        sb.append("key=").append(TencentMapHelper.getMapKey(mContext));

        sb.append("&").append("language=").append(TencentMapHelper.lang());
        if (!TextUtils.isEmpty(policy)) {
            sb.append("&").append("policy=").append(policy);
        }
        return sb.toString();
    }
}
