/*
 * Handles a tap on the book-car button through checks that stop at the first failure: login, then
 * any pending overriding action on the fragment, then a selected car, parking id and parking
 * location, then a current location fix. Only when all pass does it book, either directly through
 * the fragment or after a confirmation alert when the parking spot is far from the user.
 */
package com.bridevo.mocar.mocar.ui

import android.view.View
import com.bridevo.mocar.api.api
import com.bridevo.mocar.lib.core.android.app.TitleAction
import com.bridevo.mocar.location.locationProvider
import com.bridevo.mocar.passport.activity.LoginActivity
import timber.log.Timber

internal class BookCarClickListener(private val fragment: MocarIndexFragment): View.OnClickListener {
    override fun onClick(view: View?) {
        if (!api.login.loggedIn()) {
            LoginActivity.doLogin(fragment.activity)
            return
        }

        // 覆写按钮事件
        if (fragment.overridingAction != null) {
            fragment.overridingAction?.invoke()
            return
        }

        // 读取选中的车辆和停车点
        val car = fragment.carBookingViewController?.getSelectedCarInfo()
        val parkingId = fragment.carBookingViewController?.getSelectedParkingId()
        val parkingLocation = fragment.carBookingViewController?.getParkingLocation()
        // 用户未选车，另作处理
        if (car == null || parkingId == null || parkingLocation == null) {
            Timber.i("无法创建订单，用户未选车辆")
            return
        }
        // Without a location fix no order can be created.
        val loc = locationProvider.location.get()
        if (loc == null) {
            Timber.i("无法创建订单，未获取到定位")
            return
        }
        // 如果在3000米以外，弹框告知15分钟内未取车将自动取消预订
        val distance = parkingLocation.distance(loc)
        // A distance of 3500 shows the alert, and booking then happens only through its confirm
        // action; 3000 or less books at once via bookCarNow.
        if (distance > 3000) {
            fragment.activity.alert("预订车辆",
                    "预订成功15分钟内未取车，系统将自动取消预订",
                    TitleAction("确认预订", BookCarNowAction(fragment, parkingId, car, parkingLocation)),
                    TitleAction("取消"))
        } else {
            fragment.bookCarNow(parkingId, car, parkingLocation)
        }
    }
}
