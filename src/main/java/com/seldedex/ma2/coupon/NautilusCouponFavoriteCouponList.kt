/*
 * Loads the user's favorite coupons and returns them as full coupon records in the same order as
 * the favorite list. One request fetches the favorite ids with their coupon types. The ids are
 * then split by type, and up to four detail lookups run concurrently in the caller's scope. Their
 * results are merged and sorted by each coupon's position in the favorite list.
 */
package com.seldedex.ma2.coupon

import com.seldedex.ma2.coupon.api.CouponApiCommonCouponNormalResponse
import com.seldedex.ma2.coupon.api.FavoriteCouponListRequest
import com.seldedex.ma2.coupon.api.FavoriteCouponListResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

private suspend fun CoroutineScope.favoriteCouponList(offset: Int?, limit: Int?): List<CouponApiCommonCouponNormalResponse> {
    val request = FavoriteCouponListRequest(
        appVersion = NautilusCoupon.nautilusAppInfo.appVersion,
        appLocale = NautilusCoupon.nautilusAppInfo.appLocale,
        osVersion = NautilusCoupon.nautilusAppInfo.osVersion,
        shopAccountAppId = NautilusCoupon.shopAccountAppId,
        cId = NautilusCoupon.cId,
        pId = NautilusCoupon.pId
    )
    val response: FavoriteCouponListResponse = NautilusCoupon.apiClient.getFavoriteCouponList(request)

    // A null id list ends here with an empty result, before any detail lookup starts.
    val couponIdList = response.couponIdList ?: return emptyList()

    // The four children run in the caller's scope, so awaitAll rethrows the first failure and
    // structured concurrency cancels the sibling lookups.
    val deferredResults = listOf(
        async {
            // Ids whose type matches none of the four compared values are never looked up. An
            // empty group yields null instead of a call.
            val commonCouponIdList = couponIdList.filter {
                it.couponType == CouponType.COMMON.typeValue
            }.map {
                it.couponId
            }.takeIf {
                it.isNotEmpty()
            } ?: return@async null

            // Each group gets the same offset and limit independently, so up to four times limit
            // items can be merged.
            NautilusCoupon.getCommonCouponList(
                offset = offset,
                limit = limit,
                couponIdList = commonCouponIdList
            )
        },
        async {
            val privateCouponIdList = couponIdList.filter {
                it.couponType == CouponType.PRIVATE.typeValue
            }.map {
                it.couponId
            }.takeIf {
                it.isNotEmpty()
            } ?: return@async null

            NautilusCoupon.getPrivateCouponList(
                offset = offset,
                limit = limit,
                couponIdList = privateCouponIdList
            )
        },
        async {
            val favoriteShopCouponIdList = couponIdList.filter {
                it.couponType == CouponType.FAVORITE_SHOP.typeValue
            }.map {
                it.couponId
            }.takeIf {
                it.isNotEmpty()
            } ?: return@async null

            NautilusCoupon.getFavoriteShopCouponList(
                offset = offset,
                limit = limit,
                couponIdList = favoriteShopCouponIdList
            )
        },
        async {
            val prizeCouponIdList = couponIdList.filter {
                it.couponType == CouponType.PRIZE.typeValue
            }.map {
                it.couponId
            }.takeIf {
                it.isNotEmpty()
            } ?: return@async null

            NautilusCoupon.getPrizeCouponList(
                offset = offset,
                limit = limit,
                couponIdList = prizeCouponIdList
            )
        }
    )
    // Order the coupons as they appear in the favorite coupon id list.
    return deferredResults.awaitAll().filterNotNull().asSequence().flatMap {
        it
    }.map { item ->
        couponIdList.indexOfFirst { it.couponId == item.couponId } to item
    }.filter {
        it.first >= 0
    }.sortedBy {
        it.first
    }.map {
        it.second
    }.toList()
}
