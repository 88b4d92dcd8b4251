/*
 * Holds a coupon id and its optional list of category ids.
 */
package com.seldedex.ma2.coupon.viewmodel

internal data class CouponEvent (
    val couponId: Int,
    val categoryIdList: List<Int>?
)
