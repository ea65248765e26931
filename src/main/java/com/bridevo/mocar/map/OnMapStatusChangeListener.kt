package com.bridevo.mocar.map

/**
 * 地图状态的改变函数
 */
interface OnMapStatusChangeListener {

    /**
     * 状态开始的时候
     * @param fromUser 地图是否通过用户移动，用户是否有举动，（否）一般是通过动画和缩放等动画效果移动地图
     */
    fun onMapStatusChangeStart(fromUser: Boolean)

    /**
     * 状态最终结束之后
     * 判断地图状态，可以通过 [MidMapStatus.zoom] 来判断地图是否放大，得到不同的缩放级别，如果不同，则其值也是不同的。方向可以忽略
     * @param status [MidMapStatus] 开始始地图的状况
     */
    fun onMapStatusChangeFinish(status: MidMapStatus)
}
