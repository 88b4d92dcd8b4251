package com.seldedex.ma2.coupon

import com.seldedex.ma2.core.datetime.NautilusZonedDateTime
import com.seldedex.ma2.coupon.api.CommonCouponListItem
import com.seldedex.ma2.coupon.api.PrivateCouponListRequest

/**
 * プライベートクーポンリスト取得
 */
suspend fun fetchPrivateCouponList(couponIdList: List<Int>?, checkDateTime: NautilusZonedDateTime?, categoryIdList: List<Int>? , limit: Int?, offset: Int?, useCache: Boolean?, sortKeys: List<CouponSortKey>?): List<CommonCouponListItem> {
    // Identity fields are read from NautilusCoupon on each call. useCache maps true to true, null or
    // false to false. A null items field in the response comes back as an empty list.
    return NautilusCoupon.apiClient.getPrivateCouponList(PrivateCouponListRequest(
        NautilusCoupon.nautilusAppInfo.appVersion,
        appLocale = NautilusCoupon.nautilusAppInfo.appLocale,
        osVersion = NautilusCoupon.nautilusAppInfo.osVersion,
        shopAccountAppId = NautilusCoupon.shopAccountAppId,
        cId = NautilusCoupon.cId,
        pId = NautilusCoupon.pId,
        couponIdList = couponIdList,
        checkDatetime = checkDateTime?.dateTimeString,
        categoryIdList = categoryIdList,
        limit = limit,
        offset = offset,
        useCache = useCache == true,
        sortKeys = sortKeys?.let { NautilusCoupon.convert(it) }
    )).items ?: listOf()
}
