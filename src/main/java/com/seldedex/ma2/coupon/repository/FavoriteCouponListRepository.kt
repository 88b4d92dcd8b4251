/*
 * Pages the user's favorite coupon views by item offset, loadLimit items at a time, fetched from
 * NautilusCoupon. prependOffset shifts only the first load back by half a page and is then zeroed.
 * Negative keys read a shortened page from offset 0, and the refresh key is derived from a
 * neighbouring page's key.
 */
package com.seldedex.ma2.coupon.repository

import androidx.paging.PagingSource
import androidx.paging.PagingState
import com.seldedex.ma2.coupon.NautilusCoupon
import com.seldedex.ma2.coupon.util.CouponUserPropertyManager
import com.seldedex.ma2.coupon.view.CouponForView

internal class FavoriteCouponListRepository(
    // onScrolledToTopKey
    private var prependOffset: Int
) : PagingSource<Int, CouponForView>() {

    private val loadLimit = NautilusCoupon.config.listNumberOfCouponsPerLoad

    override fun getRefreshKey(state: PagingState<Int, CouponForView>): Int? {

        return state.anchorPosition?.let { anchorPosition ->
            val anchorPage = state.closestPageToPosition(anchorPosition)
            anchorPage?.prevKey?.plus(loadLimit) ?: anchorPage?.nextKey?.minus(loadLimit)
        }
    }

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, CouponForView> =
        try {
            var key = params.key ?: 0

            key = if (prependOffset in 1 until key)
                key - loadLimit / 2
            else key
            prependOffset = 0

            val coupons =
                if (key < 0) NautilusCoupon.getFavoriteCouponForViewList(0, loadLimit + key)
                else NautilusCoupon.getFavoriteCouponForViewList(key, loadLimit)

            // For key 10 and loadLimit 20, prevKey is -10, which the next load turns into 10 items
            // from offset 0.
            val prevKey = if (key > 0) key - loadLimit else null
            // Fewer items than were asked for means no further pages.
            val nextKey = if (coupons.size < (if (key < 0) loadLimit + key else loadLimit)) null else key + loadLimit

            // The first page replaces the held favorites; later pages add to them.
            if (key > 0) CouponUserPropertyManager.setFavoriteCouponUserProperty(coupons)
            else CouponUserPropertyManager.replaceFavoriteCouponUserProperty(coupons)

            LoadResult.Page(coupons, prevKey, nextKey)
        } catch (e: Throwable) {
            LoadResult.Error(e)
        }
}
