package com.seldedex.ma2.coupon

import com.seldedex.ma2.core.datetime.NautilusZonedDateTime
import com.seldedex.ma2.coupon.api.CommonCouponListItem
import com.seldedex.ma2.coupon.api.FavoriteShopCouponListRequest

/**
 * 気になる店舗個割クーポン取得
 */
suspend fun fetchFavoriteShopCouponList(couponIdList: List<Int>?, checkDateTime: NautilusZonedDateTime?, categoryIdList: List<Int>? , limit: Int?, offset: Int?, useCache: Boolean?, sortKeys: List<CouponSortKey>?): List<CommonCouponListItem> {
    // useCache is sent true only when true; null and false both send false. A null sortKeys stays null
    // rather than being converted, and a response with null items yields an empty list, never
    // null.
    return NautilusCoupon.apiClient.getFavoriteShopCouponList(FavoriteShopCouponListRequest(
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
