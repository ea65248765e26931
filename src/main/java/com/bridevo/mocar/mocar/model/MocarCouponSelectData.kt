/*
 * Serializable value holding the id of a chosen coupon.
 */
package com.bridevo.mocar.mocar.model

import java.io.Serializable

data class MocarCouponSelectData(val couponId: String) : Serializable
