/*
 * Looks up one coupon by type and ID with a one-element ID list and returns the first item that
 * NautilusCoupon.convert turns into a Coupon.
 */
package com.seldedex.ma2.coupon

/**
 * クーポン詳細を取得する<br/>
 * @param couponType クーポン種別
 * @param couponId クーポンID
 * @return クーポンデータ
 */
internal suspend fun loadCouponDetail(couponType: com.seldedex.ma2.coupon.CouponType,
                                      couponId: Int): Coupon? {
    val response = when(couponType) {
        CouponType.COMMON -> NautilusCoupon.getCommonCouponList(couponIdList = listOf(couponId))
        CouponType.PRIVATE -> NautilusCoupon.getPrivateCouponList(couponIdList = listOf(couponId))
        CouponType.FAVORITE_SHOP -> NautilusCoupon.getFavoriteShopCouponList(couponIdList = listOf(couponId))
        CouponType.PRIZE -> NautilusCoupon.getPrizeCouponList(couponIdList = listOf(couponId))
    }
    // There is no INVALID filter here. It returns null when the response is empty or no item
    // converts.
    return response.mapNotNull { NautilusCoupon.convert(it) }.firstOrNull()
}
