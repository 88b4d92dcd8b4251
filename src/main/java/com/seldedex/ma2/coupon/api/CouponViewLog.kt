package com.seldedex.ma2.coupon.api

import com.squareup.moshi.Json

/**
 * クーポン閲覧ログ
 *
 * @property viewType a [com.seldedex.ma2.coupon.view.CouponBrowseType] value
 */
data class CouponViewLog(
    @Json(name = "n_coupon_id") val couponId: Int,
    @Json(name = "a_view_datetime") val viewDatetime: String,
    @Json(name = "n_view_type") val viewType: Int,
    @Json(name = "a_lat") val latitude: String? = null,
    @Json(name = "a_lon") val longitude: String? = null
)
