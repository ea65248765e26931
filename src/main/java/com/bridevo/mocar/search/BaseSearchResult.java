package com.bridevo.mocar.search;

/**
 * Base of the search results: the error number a search ended with. It is not parcelled here;
 * WalkingRouteResult parcels it with its own fields.
 */
public class BaseSearchResult {
    private ERRORNO error;

    public BaseSearchResult() {
    }

    public BaseSearchResult(ERRORNO errno) {
        this.error = errno;
    }

    public ERRORNO getError() {
        return error;
    }

    public void setError(ERRORNO error) {
        this.error = error;
    }
}
