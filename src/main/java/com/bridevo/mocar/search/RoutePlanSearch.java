/*
 * Fronts a TencentRoutePlanSearch backend created fresh for each instance. It rejects a null start
 * or end point with IllegalArgumentException and otherwise forwards walking and driving requests,
 * the listener and destroy to the backend. The search calls return only whether the request
 * started, and the listener receives a WalkingRouteResult or DrivingRouteResult.
 */
package com.bridevo.mocar.search;

import com.bridevo.mocar.search.tencent.TencentRoutePlanSearch;
import com.bridevo.mocar.util.LatLng;

/**
 * 路线规划检索类，发起检索请求并设置结果监听看获取路线规划结果，
 * 设置结果监听，调用setOnGetRoutePlanResultListener
 */
public class RoutePlanSearch {

    /**
     * Held as a raw IRouteSearch, so the type argument of the backend's newInstance is not tracked
     * here.
     */
    private IRouteSearch iRouteSearch;

    private RoutePlanSearch() {
        iRouteSearch = new TencentRoutePlanSearch();
    }

    /**
     * 创建路线搜索的实例
     */
    public static RoutePlanSearch newInstance() {
        return new RoutePlanSearch();
    }

    /**
     * 销毁检索实例
     */
    public void destroy() {
        if (iRouteSearch != null) {
            iRouteSearch.destroy();
        }
    }

    /**
     * 发起步行路线规划 需配合监听，处理结果{@link OnGetRoutePlanResultListener}
     *
     * @param start 起点
     * @param end 终点
     * @return 查询是否发起成功
     */
    public boolean walkingSearch(LatLng start, LatLng end) {
        // Both points are checked before any backend call; for example, walkingSearch(a, null)
        // throws and sends nothing.
        if (start == null || end == null) {
            throw new IllegalArgumentException("start or end point can not be null");
        }
        return iRouteSearch.walkingSearch(start, end);
    }

    /**
     * 发起驾车路线规划 需配合监听，处理结果{@link OnGetRoutePlanResultListener}
     *
     * @param start 起点
     * @param end 终点
     * @return 查询是否发起成功
     */
    public boolean drivingSearch(LatLng start, LatLng end) {
        // Same rule as walkingSearch: a null point throws before the backend is touched.
        if (start == null || end == null) {
            throw new IllegalArgumentException("start or end point can not be null");
        }
        return iRouteSearch.drivingSearch(start, end);
    }


    /**
     * 设置路线规划检索结果监听者
     *
     * @param listener 路线规划检索结果监听者
     */
    public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
        // Forwards the listener unchanged, and one listener receives both walking and driving
        // results.
        iRouteSearch.setOnGetRoutePlanResultListener(listener);
    }

}
