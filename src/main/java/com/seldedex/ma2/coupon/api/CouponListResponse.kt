package com.seldedex.ma2.coupon.api

import com.squareup.moshi.Json

/**
 * The response of every coupon list; null items is an empty list.
 */
data class CouponListResponse(
    @Json(name = "items")
    val items: List<CouponApiCommonCouponNormalResponse>? = null
)
