/*
 * Sends a request to use one coupon and returns the API client's response. App and OS info,
 * account ids and the latest location come from shared NautilusCoupon state, and the caller
 * supplies the coupon, exchange and type values.
 */
package com.seldedex.ma2.coupon

import com.seldedex.ma2.coupon.api.UseCouponRequest
import com.seldedex.ma2.coupon.api.UseCouponResponse
import com.seldedex.ma2.format.ktx.toLocationString

suspend fun useCoupon(
    couponId: Int,
    optionParams: Map<String, String>?,
    exchangeId: Int?,
    couponType: CouponType
): UseCouponResponse {
    // Reading the location once means longitude and latitude come from the same snapshot. If it is
    // null, both reach toLocationString as null receivers.
    val location = NautilusCoupon.latestLocation
    return NautilusCoupon.apiClient.useCoupon(
        UseCouponRequest(
            appVersion = NautilusCoupon.nautilusAppInfo.appVersion,
            appLocale = NautilusCoupon.nautilusAppInfo.appLocale,
            osVersion = NautilusCoupon.nautilusAppInfo.osVersion,
            shopAccountAppId = NautilusCoupon.shopAccountAppId,
            cId = NautilusCoupon.cId,
            pId = NautilusCoupon.pId,
            couponId = couponId,
            longitude = location?.longitude.toLocationString(),
            latitude = location?.latitude.toLocationString(),
            optionParams = optionParams?.let { NautilusCoupon.convert(it) },
            exchangeId = exchangeId,
            couponType = couponType.typeValue
        )
    )
}
