/*
 * Holds mutable route state linked to a home pin: the chosen route option, its pending
 * subscription, the drawn overlay and a deferred show action.
 */
package com.bridevo.mocar.ui.mapcommon

import com.bridevo.mocar.map.MidRoute
import com.bridevo.mocar.map.MidRouteOption

import io.reactivex.disposables.Disposable

open class HomePinAndRouteAttachment {
    var route: MidRouteOption? = null
    var routeDisposable: Disposable? = null
    var routeOverlay: MidRoute? = null
    var showRouteAction: Runnable? = null
}
