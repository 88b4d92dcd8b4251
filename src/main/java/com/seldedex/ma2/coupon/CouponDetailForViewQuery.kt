/*
 * Fetches one coupon by ID through the NautilusCoupon list query that matches its type. It
 * converts the results for display and returns the first one whose view type is not INVALID, or
 * null if there is none.
 */
package com.seldedex.ma2.coupon

import com.seldedex.ma2.coupon.view.CouponForView
import com.seldedex.ma2.coupon.view.CouponViewType

/**
 * クーポン詳細(View用)を取得する<br/>
 * @param couponType クーポン種別
 * @param couponId クーポンID
 * @return クーポンデータ(View用)
 */
internal suspend fun loadCouponDetailForView(couponType: CouponType, couponId: Int): CouponForView? {
    // Each list query gets a one-element ID list, so only the requested coupon is asked for.
    val response = when(couponType) {
        CouponType.COMMON -> NautilusCoupon.getCommonCouponList(couponIdList = listOf(couponId))
        CouponType.PRIVATE -> NautilusCoupon.getPrivateCouponList(couponIdList = listOf(couponId))
        CouponType.FAVORITE_SHOP -> NautilusCoupon.getFavoriteShopCouponList(couponIdList = listOf(couponId))
        CouponType.PRIZE -> NautilusCoupon.getPrizeCouponList(couponIdList = listOf(couponId))
    }
    // Items that convertForView maps to null are dropped before the INVALID check. An empty
    // response yields null.
    return response.mapNotNull { NautilusCoupon.convertForView(it) }
            .filter { it.couponViewType != CouponViewType.INVALID }.firstOrNull()
}
