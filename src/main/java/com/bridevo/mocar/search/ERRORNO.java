package com.bridevo.mocar.search;

/**
 * 错误号
 */
public enum ERRORNO {
    /**
     * 搜索结果，结果正常
     */
     NO_ERROR,

    /**
     * 搜索结果, 没有找到检索结果
     */
     RESULT_NOT_FOUND,

    /**
     * 网路超时
     */
     NETWORK_TIME_OUT,

    /**
     * 网络错误
     */
     NETWORK_ERROR,

    /**
     * 搜索服务器内部错误
     */
     SEARCH_SERVER_INTERNAL_ERROR,

    /**
     * 请求参数非法
     */
     SEARCH_OPTION_ERROR,

    /**
     * key错误
     */
     KEY_ERROR,

    /**
     * 没通过授权或未进行验证
     */
     PERMISSION_UNFINISHED,

    /**
     * Google API Client 未链接
     */
    GOOGLE_API_CLIENT_ERROR,

    /**
     * The remaining constants are named for Google API and Play services failures and carry no
     * descriptions.
     */
    GOOGLE_PLAY_SERVICE_ERROR,

    GOOGLE_SERVER_INTERNAL_ERROR,

    GOOGLE_API_TIMEOUT,

    GOOGLE_API_INTERNAL_ERROR,
}
