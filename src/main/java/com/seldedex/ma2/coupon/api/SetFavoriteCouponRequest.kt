/*
 * Holds the body for adding and removing favorite coupons in one request, with both id lists
 * serialized by Moshi under their annotated keys.
 */
package com.seldedex.ma2.coupon.api

import com.squareup.moshi.Json

/**
 * Both lists default to null, so a caller can pass only additions or only deletions; deviceType
 * falls back to 2, as in the other coupon requests.
 */
data class SetFavoriteCouponRequest (
    @Json(name = "a_app_version") override val appVersion: String,
    @Json(name = "n_device_type") override val deviceType: Int = 2,
    @Json(name = "a_app_locale") override val appLocale: String,
    @Json(name = "a_os_version") override val osVersion: String,
    @Json(name = "n_shop_account_app_id") override val shopAccountAppId: Int,

    @Json(name = "a_cid") override val cId: String?,
    @Json(name = "a_pid") override val pId: String,
    @Json(name = "arn_add_coupon_id_list") val addCouponIdList: List<Int>? = null,
    @Json(name = "arn_del_coupon_id_list") val deleteCouponIdList: List<Int>? = null
) : CouponApiCommonRequest
