/*
 * Sends one request to use several coupons at once. It reads the same shared NautilusCoupon app,
 * account and location fields as useCoupon, but takes a caller-supplied target id list in place of
 * a single coupon id, exchange id and type.
 */
package com.seldedex.ma2.coupon

import com.seldedex.ma2.coupon.api.UseCouponMultiRequest
import com.seldedex.ma2.coupon.api.UseCouponResponse
import com.seldedex.ma2.coupon.api.UseCouponTargetId
import com.seldedex.ma2.format.ktx.toLocationString

suspend fun useCoupons(
    optionParams: Map<String, String>?,
    targetIdList: List<UseCouponTargetId>
): UseCouponResponse {
    val location = NautilusCoupon.latestLocation
    // A null optionParams is sent as null; otherwise the map passes through NautilusCoupon.convert
    // first.
    return NautilusCoupon.apiClient.useCouponMulti(
        UseCouponMultiRequest(
            appVersion = NautilusCoupon.nautilusAppInfo.appVersion,
            appLocale = NautilusCoupon.nautilusAppInfo.appLocale,
            osVersion = NautilusCoupon.nautilusAppInfo.osVersion,
            shopAccountAppId = NautilusCoupon.shopAccountAppId,
            cId = NautilusCoupon.cId,
            pId = NautilusCoupon.pId,
            longitude = location?.longitude.toLocationString(),
            latitude = location?.latitude.toLocationString(),
            optionParams = optionParams?.let { NautilusCoupon.convert(it) },
            targetIdList = targetIdList
        )
    )
}
