package com.seldedex.ma2.coupon.api

import com.squareup.moshi.Json

/**
 * A key and value that the app hands along with a coupon use.
 */
data class UseCouponOption(
    @Json(name = "key") val key: String,
    @Json(name = "value") val value: String
)
