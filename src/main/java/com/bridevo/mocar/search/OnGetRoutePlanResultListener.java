package com.bridevo.mocar.search;

/**
 * 路线规划检索结果的监听器
 */
public interface OnGetRoutePlanResultListener {
    /**
     * 获取步行路线规划结果
     *
     * @param result 步行路线规划结果
     */
    void onGetWalkingRouteResult(WalkingRouteResult result);

    /**
     * 获取驾车路线规划结果
     *
     * @param result 驾车路线规划结果
     */
    void onGetDrivingRouteResult(DrivingRouteResult result);
}
