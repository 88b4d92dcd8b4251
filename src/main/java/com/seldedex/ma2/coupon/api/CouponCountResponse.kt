package com.seldedex.ma2.coupon.api

import com.squareup.moshi.Json

/**
 * The response of every coupon count.
 */
data class CouponCountResponse(
    @Json(name = "count")
    val count: Int
)
