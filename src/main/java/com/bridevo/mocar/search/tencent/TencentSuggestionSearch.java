/*
 * Requests place-name suggestions for a keyword from the web service's suggestion endpoint and
 * converts the JSON reply into a SuggestionResult. requestSuggestion builds the URL with
 * packTencentRequestParameter and fires an asynchronous GET. On a reply, parseTencentResponse runs
 * on the client's callback thread, and delivery is then posted to the main looper through
 * mHandler. Transport failures are mapped to an error code and delivered the same way. A single
 * listener, set through setOnGetSuggestionResultListener, receives every outcome, and if none is
 * set when the reply arrives the reply is dropped.
 */
package com.bridevo.mocar.search.tencent;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bridevo.mocar.lib.core.android.app.AndroidApplicationKt;
import com.bridevo.mocar.search.ERRORNO;
import com.bridevo.mocar.search.ISuggestionSearch;
import com.bridevo.mocar.search.OnGetSuggestionResultListener;
import com.bridevo.mocar.search.SuggestionInfo;
import com.bridevo.mocar.search.SuggestionResult;
import com.bridevo.mocar.search.SuggestionSearchOption;
import com.bridevo.mocar.util.AsyncHttpsClient;
import com.bridevo.mocar.util.CoordType;
import com.bridevo.mocar.util.HttpStateUtil;
import com.bridevo.mocar.util.LatLng;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TencentSuggestionSearch implements ISuggestionSearch {
    private static final String URI = "/ws/place/v1/suggestion";
    private OnGetSuggestionResultListener mListener;
    /**
     * Moves listener delivery onto the main thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Used only to look up the service key when building the query.
     */
    private Context mContext = AndroidApplicationKt.getAndroidApp();

    @Override
    public void newInstance() {

    }

    @Override
    public boolean requestSuggestion(SuggestionSearchOption option) {
        if (null == option) {
            // A null option throws synchronously, before any request is sent.
            throw new IllegalArgumentException("option can not be null");
        }
        AsyncHttpsClient client = new AsyncHttpsClient();
        StringBuilder sb = new StringBuilder(TencentMapHelper.webServiceBase + URI);
        sb.append("?").append(packTencentRequestParameter(option));

        // The parser or the failure mapping mutates this one object, which is then handed to the
        // listener.
        final SuggestionResult result = new SuggestionResult(ERRORNO.NO_ERROR);
        if (TextUtils.isEmpty(sb.toString())) {
            result.setError(ERRORNO.SEARCH_OPTION_ERROR);
            return false;
        }

        client.get(sb.toString(), new AsyncHttpsClient.ProtoResultCallback() {
            @Override
            public void onSuccess(String string) {
                if (mListener != null) {
                    // Parsing happens before the post, on the client's callback thread; only the
                    // listener call is moved to the main thread.
                    parseTencentResponse(result, string);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mListener.onGetSuggestionResult(result);
                        }
                    });
                }
            }

            @Override
            public void onFailed(AsyncHttpsClient.HttpStateError error) {
                if (mListener != null) {
                    HttpStateUtil.transMapSDKState(error, result);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mListener.onGetSuggestionResult(result);
                        }
                    });
                }
            }
        });
        // true means the request was dispatched; the suggestions or error arrive later through the
        // listener.
        return true;
    }


    /**
     * Sets the error code on result in every branch. A missing status gives
     * SEARCH_SERVER_INTERNAL_ERROR, a nonzero status goes through transBaiduState, and a missing
     * data array gives RESULT_NOT_FOUND. Otherwise the parsed list is stored with NO_ERROR, and an
     * empty data array yields an empty list with NO_ERROR.
     */
    private void parseTencentResponse(SuggestionResult result, String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (!jsonObject.has("status")) {
                result.setError(ERRORNO.SEARCH_SERVER_INTERNAL_ERROR);
                return;
            }

            if (jsonObject.getInt("status") != 0) {
                int state = jsonObject.getInt("status");
                HttpStateUtil.transBaiduState(state, result);
                return;
            }

            if (!jsonObject.has("data")) {
                result.setError(ERRORNO.RESULT_NOT_FOUND);
            } else {
                JSONArray resVaule = jsonObject.getJSONArray("data");
                ArrayList<SuggestionInfo> poiInfos = new ArrayList<>();
                for (int i = 0; i < resVaule.length(); i++) {
                    SuggestionInfo midPoiInfo = new SuggestionInfo();
                    JSONObject object = resVaule.getJSONObject(i);
                    // A missing title, id or address leaves that field unset without failing the
                    // entry.
                    if (object.has("title")) {
                        String name = object.getString("title");
                        midPoiInfo.setKey(name);
                    }
                    if (object.has("id")) {
                        String uid = object.getString("id");
                        midPoiInfo.setUid(uid);
                    }
                    if (object.has("address")) {
                        String address = object.getString("address");
                        midPoiInfo.setAddress(address);
                    }
                    if (object.has("location")) {
                        JSONObject resOj = object.getJSONObject("location");
                        // A location lacking lat or lng throws JSONException, which aborts the
                        // whole list: nothing is stored and the error becomes
                        // SEARCH_SERVER_INTERNAL_ERROR.
                        midPoiInfo.setLocation(new LatLng(resOj.getDouble("lat"), resOj.getDouble("lng")));
                    }

                    // 系统默认
                    midPoiInfo.setType(CoordType.GCJ02);
                    poiInfos.add(midPoiInfo);
                }
                result.setSuggestionInfo(poiInfos);
                result.setError(ERRORNO.NO_ERROR);
            }
        } catch (JSONException e) {
            result.setError(ERRORNO.SEARCH_SERVER_INTERNAL_ERROR);
        }
    }

    /**
     * Keyword and city are URL-encoded; oversea is sent as 1 or 0 from isAboard.
     */
    private String packTencentRequestParameter(SuggestionSearchOption option) {
        if (null == option) {
            throw new IllegalArgumentException("option can not be null");
        }
        // 请求参数拼接
        StringBuilder sb = new StringBuilder();
        sb.append("output=json");
        // The language and key values are appended as returned by TencentMapHelper, without
        // encoding.
        sb.append("&").append("language=").append(TencentMapHelper.lang());
        sb.append("&").append("keyword=").append(Uri.encode(option.mKeyword));
        sb.append("&").append("oversea=").append(option.isAboard ? 1 : 0);
        sb.append("&").append("region=").append(Uri.encode(option.mCity));
        sb.append("&").append("key=").append(TencentMapHelper.getMapKey(mContext));
        return sb.toString();
    }

    @Override
    public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener listener) {
        mListener = listener;
    }

    @Override
    public void destory() {

    }


}
