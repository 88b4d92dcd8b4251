/*
 * Describes the JSON body for publishing a prize coupon, with Moshi's @Json names mapping each
 * Kotlin property to its wire key.
 */
package com.seldedex.ma2.coupon.api

import com.squareup.moshi.Json

/**
 * The app, device and locale fields plus cId and pId override CouponApiCommonRequest members, and
 * deviceType becomes 2 when callers omit it; publishCode, cardNo, cardType and couponIdList may be
 * null.
 */
internal data class PublishPrizeCouponRequest(
    @Json(name = "a_app_version") override val appVersion: String,
    @Json(name = "n_device_type") override val deviceType: Int = 2,
    @Json(name = "a_app_locale") override val appLocale: String,
    @Json(name = "a_os_version") override val osVersion: String,
    @Json(name = "n_shop_account_app_id") override val shopAccountAppId: Int,

    @Json(name = "a_cid") override val cId: String?,
    @Json(name = "a_pid") override val pId: String,
    @Json(name = "n_publish_timing_type") val publishTimingType: Int,
    @Json(name = "a_publish_code") val publishCode: String?,
    @Json(name = "a_card_no") val cardNo: String?,
    @Json(name = "n_card_type") val cardType: Int?,
    @Json(name = "arn_coupon_id_list") val couponIdList: List<Int>?
) : CouponApiCommonRequest
