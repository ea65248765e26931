package com.bridevo.mocar.map

/**
 * 地图状态发生改变
 */
sealed class MapStatusChange {
    /**
     * 地图状态开始发生改变
     *
     * @param fromUser 地图是否通过用户移动，用户是否有举动，（否）一般是通过动画和缩放等动画效果移动地图
     */
    data class Start(val fromUser: Boolean) : MapStatusChange()

    /**
     * 地图状态结束改变
     *
     * @param fromUser 是否通过用户移动
     * @param status 开始是地图的不同情况
     * 判断地图状态，可以通过 [MidMapStatus.zoom] 来判断地图是否放大，得到不同的缩放级别，如果不同，则其值也是不同的。方向可以忽略
     */
    data class Finish(val fromUser: Boolean, val status: MidMapStatus) : MapStatusChange()
}
