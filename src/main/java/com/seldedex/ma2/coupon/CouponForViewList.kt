/*
 * Fetches common, private, favorite-shop and prize coupons concurrently with identical arguments,
 * converts the merged result to view models and re-sorts it by the first sort key.
 */
package com.seldedex.ma2.coupon

import com.seldedex.ma2.core.datetime.NautilusZonedDateTime
import com.seldedex.ma2.coupon.view.CouponForView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

suspend fun CoroutineScope.getCouponForViewList(sortKeys: List<CouponSortKey>?, offset: Int?, limit: Int?, useCache: Boolean?, couponIdList: List<Int>?, categoryIdList: List<Int>?, checkDateTime: NautilusZonedDateTime?): List<CouponForView> {
    val deferredList = listOfNotNull(
        async {
            NautilusCoupon.getCommonCouponList(offset, limit, useCache, couponIdList, categoryIdList, sortKeys, checkDateTime)
        },
        async {
            NautilusCoupon.getPrivateCouponList(offset, limit, useCache, couponIdList, categoryIdList, sortKeys, checkDateTime)
        },
        async {
            NautilusCoupon.getFavoriteShopCouponList(offset, limit, useCache, couponIdList, categoryIdList, sortKeys, checkDateTime)
        },
        async {
            NautilusCoupon.getPrizeCouponList(offset, limit, useCache, couponIdList, categoryIdList, sortKeys, checkDateTime)
        }
    )
    // awaitAll rethrows the first failure; the four-way destructuring holds because async never
    // yields null, so listOfNotNull keeps all four deferreds.
    val (common, private, favoriteShop, prize) = deferredList.awaitAll()
    // Conversions returning null are dropped; with no sort key the result stays in common,
    // private, favorite-shop, prize order.
    val list = (common + private + favoriteShop + prize).map { NautilusCoupon.convertForView(it) }.filterNotNull()
    // Only the first sort key is applied to the merged list
    val sortKey = sortKeys?.firstOrNull() ?: return list
    var coupons = list.sortedWith(
        CouponForViewKeyComparator(sortKey)
    )
    when (sortKey.order) {
        CouponSortKey.Order.ASCENDING -> Unit
        // Descending reverses the ascending result, so coupons that compare equal also come out in
        // reverse order.
        CouponSortKey.Order.DESCENDING -> coupons = coupons.reversed()
    }
    return coupons
}
