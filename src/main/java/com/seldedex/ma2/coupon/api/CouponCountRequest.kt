package com.seldedex.ma2.coupon.api

import com.squareup.moshi.Json

/**
 * The request of every coupon count: the common fields and the time at which the coupons counted
 * are public (now when null).
 */
internal data class CouponCountRequest(
    @Json(name = "a_app_version") override val appVersion: String,
    @Json(name = "n_device_type") override val deviceType: Int = 2,
    @Json(name = "a_app_locale") override val appLocale: String,
    @Json(name = "a_os_version") override val osVersion: String,
    @Json(name = "n_shop_account_app_id") override val shopAccountAppId: Int,
    @Json(name = "a_cid") override val cId: String?,
    @Json(name = "a_pid") override val pId: String,
    @Json(name = "a_check_datetime") val checkDatetime: String? = null
) : CouponApiCommonRequest

internal typealias CommonCouponCountRequest = CouponCountRequest
internal typealias PrivateCouponCountRequest = CouponCountRequest
internal typealias FavoriteShopCouponCountRequest = CouponCountRequest
internal typealias PrizeCouponCountRequest = CouponCountRequest
