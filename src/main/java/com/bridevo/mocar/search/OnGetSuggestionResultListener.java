package com.bridevo.mocar.search;

/**
 * 获取建议查询结果的监听器
 */
public interface OnGetSuggestionResultListener {
    /**
     * 获取在线建议查询结果
     *
     * @param result 建议查询结果
     */
    void onGetSuggestionResult(SuggestionResult result);
}
