/*
 * Converts status values from the HTTP client and from two remote search services into ERRORNO
 * codes and stores them on a search result.
 */
package com.bridevo.mocar.util;

import com.bridevo.mocar.search.BaseSearchResult;
import com.bridevo.mocar.search.ERRORNO;

public class HttpStateUtil {

    /**
     * Only INNER_ERROR and NETWORK_ERROR change the result; every other state leaves its error as
     * it was.
     */
    public static void transMapSDKState(AsyncHttpsClient.HttpStateError httpState, BaseSearchResult result ) {
        switch (httpState) {
            case INNER_ERROR:
                result.setError(ERRORNO.SEARCH_SERVER_INTERNAL_ERROR);
                break;
            case NETWORK_ERROR:
                result.setError(ERRORNO.NETWORK_ERROR);
            default:
                break;
        }

    }

    /**
     * A null status or any other string falls through to the last branch.
     */
    public static void transGoogleState(String status, BaseSearchResult result) {
        if ("REQUEST_DENIED".equals(status)) {
            result.setError(ERRORNO.KEY_ERROR);
        } else if("NOT_FOUND".equals(status) || "ZERO_RESULTS".equals(status)) {
            result.setError(ERRORNO.RESULT_NOT_FOUND);
        } else if("INVALID_REQUEST".equals(status)) {
            result.setError(ERRORNO.SEARCH_OPTION_ERROR);
        } else result.setError(ERRORNO.SEARCH_SERVER_INTERNAL_ERROR);
    }

    /**
     * The checks run in order: 150 gives KEY_ERROR, while 100, 300, 2 or a negative value all give
     * RESULT_NOT_FOUND.
     */
    public static void transBaiduState(int status, BaseSearchResult result) {
        if (status == 0) {
            result.setError(ERRORNO.NO_ERROR);
        } else if (status > 100 && status < 300) {
            result.setError(ERRORNO.KEY_ERROR);
        } else if (1 == status){
            result.setError(ERRORNO.SEARCH_SERVER_INTERNAL_ERROR);
        } else {
            result.setError(ERRORNO.RESULT_NOT_FOUND);
        }
    }
}
