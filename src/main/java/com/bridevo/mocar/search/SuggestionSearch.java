/*
 * Fronts a TencentSuggestionSearch backend created fresh for each instance. It rejects a null
 * option and otherwise forwards suggestion requests, the result listener and teardown. Results
 * arrive through the listener, not as a return value.
 */
package com.bridevo.mocar.search;

import com.bridevo.mocar.search.tencent.TencentSuggestionSearch;

public class SuggestionSearch {

    private ISuggestionSearch iSuggestionSearch;

    private SuggestionSearch(){
        iSuggestionSearch = new TencentSuggestionSearch();
    }

    /**
     * 创建建议搜索的实例
     */
    public static SuggestionSearch newInstance(){
        return new SuggestionSearch();
    }

    /**
     * 销毁建议搜索
     */
    public void destroy(){
        // The backend is always assigned in the constructor, and it is not cleared after destory.
        if(iSuggestionSearch != null){
            iSuggestionSearch.destory();
        }
    }

    /**
     * 查询建议，结果在{@link OnGetSuggestionResultListener}通知
     * @param option 请求参数
     */
    public boolean requestSuggestion(SuggestionSearchOption option){
        // Throws IllegalArgumentException for null; otherwise it returns the backend's answer on
        // whether the request started.
        if(option == null){
            throw new IllegalArgumentException("SuggestionSearchOption can not be null");
        }
        return iSuggestionSearch.requestSuggestion(option);
    }

    /**
     * 设置获取建议结果的监听者
     * @param listener 监听者
     */
    public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener listener){
        // Passes the listener through unchanged, so it should be set before requestSuggestion.
        iSuggestionSearch.setOnGetSuggestionResultListener(listener);
    }
}
