package com.bridevo.mocar.search;

/**
 * Contract for a keyword suggestion backend that SuggestionSearch forwards requests and its
 * listener to.
 */
public interface ISuggestionSearch {
    void newInstance();

    boolean requestSuggestion(SuggestionSearchOption option);

    void setOnGetSuggestionResultListener(OnGetSuggestionResultListener listener);

    void destory();
}
