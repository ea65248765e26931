/*
 * Carries a suggestion query's error code and its list of suggestions; the list stays null until
 * setSuggestionInfo runs.
 */
package com.bridevo.mocar.search;

import java.util.List;

/**
 * 建议查询结果
 */
public class SuggestionResult extends BaseSearchResult {
    private List<SuggestionInfo> mSuggestionInfo;

    public SuggestionResult(ERRORNO errno) {
        super(errno);
    }

    /**
     * Returns the stored list itself, not a copy, so it can be null.
     */
    public List<SuggestionInfo> getAllSuggestions() {
        return mSuggestionInfo;
    }

    public void setSuggestionInfo(List<SuggestionInfo> suggestionInfo) {
        this.mSuggestionInfo = suggestionInfo;
    }
}
