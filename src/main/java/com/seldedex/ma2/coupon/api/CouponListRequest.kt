package com.seldedex.ma2.coupon.api

import com.squareup.moshi.Json

/**
 * The request of every coupon list: the common fields and the filters, paging and sort keys.
 * couponIdList, when given, selects those coupons; otherwise checkDatetime (the coupons public at
 * that time) and categoryIdList filter, and offset/limit page the result.
 */
internal data class CouponListRequest(
    @Json(name = "a_app_version") override val appVersion: String,
    @Json(name = "n_device_type") override val deviceType: Int = 2,
    @Json(name = "a_app_locale") override val appLocale: String,
    @Json(name = "a_os_version") override val osVersion: String,
    @Json(name = "n_shop_account_app_id") override val shopAccountAppId: Int,
    @Json(name = "a_cid") override val cId: String?,
    @Json(name = "a_pid") override val pId: String,
    @Json(name = "arn_coupon_id") val couponIdList: List<Int>? = null,
    @Json(name = "a_check_datetime") val checkDatetime: String? = null,
    @Json(name = "arn_category_id") val categoryIdList: List<Int>? = null,
    @Json(name = "n_limit") val limit: Int? = null,
    @Json(name = "n_offset") val offset: Int? = null,
    @Json(name = "flg_use_cache") val useCache: Boolean? = null,
    @Json(name = "ara_sort") val sortKeys: List<CouponSort>? = null
) : CouponApiCommonRequest

/** The list of every coupon type that the list screens show. */
internal typealias CouponForViewListRequest = CouponListRequest
internal typealias CommonCouponListRequest = CouponListRequest
internal typealias PrivateCouponListRequest = CouponListRequest
internal typealias FavoriteShopCouponListRequest = CouponListRequest
internal typealias PrizeCouponListRequest = CouponListRequest
