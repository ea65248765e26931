/*
 * Holds legacy endpoint paths and numeric server result codes for the older request code. It also
 * provides resolve, which turns a bare path into a full one by prefixing the API root from
 * ApiHttpNetworking. The private constructor keeps the holder from being instantiated.
 */
package com.bridevo.mocar.net.common;

import com.bridevo.mocar.net.network.okhttp.ApiHttpNetworking;

public class ApiService {
    private ApiService() {}

    @Deprecated
    public interface Interface {
        /**
         * Paths are relative: UserApi passes them through resolve, while MiscApi hands them to
         * RestClient as they stand.
         */
        String SUBMIT_ADDRESS = "/api/v2/api/user/addmedicinaladdress.do";
        String USER_VERIFY_ID = "/api/user/usermgr/idcode.do";
        String BIKE_RIDE_SUMMARY = "/api/v2/rentmgr/getriding.do";
        String UPLOAD_FILES_TO_TENCENT_CLOUD_URL = "/api/v2/util/uploadFileToTencent.do";
        /**
         * Submit ID to server
         */
        String USER_SUBMIT_ID = "/api/user/complaint/submit-certify-request";
        /**
         * Update user profile
         */
        String USER_UPDATE_PROFILE = "/api/user/usermgr/save.do";
        /**
         * Update user gender
         */
        String USER_GENDER_UPDATE = "/api/v2/usermgr/updategender.do";
        String USER_BIND_SSO = "/api/v2/usermgr/bindsso.do";
        String USER_UNBIND_SSO = "/api/v2/usermgr/unbindsso.do";
    }

    /**
     * Values compared against the code field of a server response; OK is 0.
     */
    public interface Code {
        int OK = 0;
        int ALPAY_REFUND_SUCCESS = 320;
        int ERROR_INVALID_MOBILE_NUM = 144;
        int ERROR_NO_DATA = 200;
        int ERROR_ILLEGAL_TOKEN = 250;
        int ERROR_INVALID_ID = 254;
        int ERROR_SERVICE_UNAVAILABLE = 404;
        int ERROR_SERVER_ISSUE = 502;
        int ERROR_REQUIRE_SUBMIT_ID_INFO = 547;
        int ID_DUPLICATE_INFO = 550;
        int ERROR_EXCEED_VERIFY_LIMIT = 543;
        int ERROR_NO_IDCARD_INFO = 548;
    }

    @Deprecated
    public static String resolve(String bare) {
        // Plain string concatenation with no separator added, so the root and the bare path must
        // already meet at a single slash.
        return ApiHttpNetworking.apiPathRoot() + bare;
    }
}
