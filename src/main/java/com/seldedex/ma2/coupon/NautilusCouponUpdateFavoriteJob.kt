/*
 * Forwards nullable add and remove favorite coupon id lists unchanged to NautilusCoupon.
 */
package com.seldedex.ma2.coupon

internal suspend fun updateFavoriteJob(
    addFavoriteCouponIdList: List<Int>?,
    removeFavoriteCouponIdList: List<Int>?
) {
    NautilusCoupon.setFavoriteCoupon(addFavoriteCouponIdList, removeFavoriteCouponIdList)
}
