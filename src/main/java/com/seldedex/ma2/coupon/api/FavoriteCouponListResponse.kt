package com.seldedex.ma2.coupon.api

import com.squareup.moshi.Json

/**
 * お気に入りクーポン一覧取得APIのレスポンス: the page of favourite coupons, and the ids and types of
 * all the favourites, in the order they were added.
 */
data class FavoriteCouponListResponse(
    @Json(name = "items")
    val items: List<CouponApiCommonCouponNormalResponse>? = null,
    @Json(name = "coupon_id_list")
    val couponIdList: List<FavoriteCouponId>? = null
)

/**
 * A favourite coupon's id and its [com.seldedex.ma2.coupon.CouponType] value.
 */
data class FavoriteCouponId(
    @Json(name = "coupon_id")
    val couponId: Int,
    @Json(name = "coupon_type")
    val couponType: Int
)
