package com.seldedex.ma2.coupon

import com.seldedex.ma2.core.datetime.NautilusZonedDateTime
import com.seldedex.ma2.coupon.api.PrizeCouponListItem
import com.seldedex.ma2.coupon.api.PrizeCouponListRequest

/**
 * 景品クーポンリスト取得
 */
suspend fun fetchPrizeCouponList(couponIdList: List<Int>?, checkDateTime: NautilusZonedDateTime?, categoryIdList: List<Int>? , limit: Int?, offset: Int?, useCache: Boolean?, sortKeys: List<CouponSortKey>?): List<PrizeCouponListItem> {
    // Unlike the other list fetches, this returns PrizeCouponListItem. A null checkDateTime or
    // sortKeys is sent as null. useCache sends true only for true, and null items become an empty
    // list.
    return NautilusCoupon.apiClient.getPrizeCouponList(PrizeCouponListRequest(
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
