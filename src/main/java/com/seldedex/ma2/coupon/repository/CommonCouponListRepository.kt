/*
 * Pages coupon views for a list, optionally limited to given coupon IDs and one category and
 * ordered by sort keys. Keys are item offsets stepping by loadLimit; each load fetches one page
 * from NautilusCoupon, hands it to CouponUserPropertyManager and links neighbouring pages by
 * prevKey and nextKey. prependOffset affects only the first load, which zeroes it.
 */
package com.seldedex.ma2.coupon.repository

import androidx.paging.PagingSource
import androidx.paging.PagingState
import com.seldedex.ma2.coupon.CouponSortKey
import com.seldedex.ma2.coupon.NautilusCoupon
import com.seldedex.ma2.coupon.util.CouponUserPropertyManager
import com.seldedex.ma2.coupon.view.CouponForView

internal class CommonCouponListRepository(
    private val couponIdList: List<Int>? = null,
    private val categoryId: Int? = null,
    private val sortKeyList: List<CouponSortKey>? = null,

    // onScrolledToTopKey
    private var prependOffset: Int
) : PagingSource<Int, CouponForView>() {

    private val loadLimit = NautilusCoupon.config.listNumberOfCouponsPerLoad

    override fun getRefreshKey(state: PagingState<Int, CouponForView>): Int? {
        return state.anchorPosition?.let { anchorPosition ->
            val anchorPage = state.closestPageToPosition(anchorPosition)
            // Recovers the anchor page's own key from a neighbour's key one loadLimit away.
            anchorPage?.prevKey?.plus(loadLimit) ?: anchorPage?.nextKey?.minus(loadLimit)
        }
    }

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, CouponForView> =
        try {
            var key = params.key ?: 0

            // A positive prependOffset below the key moves the start back half a page, e.g. key
            // 40, prependOffset 5, loadLimit 20 gives 30.
            key = if (prependOffset in 1 until key) key - loadLimit / 2 else key
            prependOffset = 0

            // Key -10 with loadLimit 20, coming from an overshooting prevKey, reads 10 items from
            // offset 0.
            val coupons = if (key < 0) {
                NautilusCoupon.getCouponForViewList(
                    0,
                    loadLimit + key,
                    couponIdList = couponIdList,
                    categoryIdList = categoryId?.let { listOf(it) },
                    sortKeys = sortKeyList
                )
            } else {
                NautilusCoupon.getCouponForViewList(
                    key,
                    loadLimit,
                    couponIdList = couponIdList,
                    categoryIdList = categoryId?.let { listOf(it) },
                    sortKeys = sortKeyList
                )
            }

            val prevKey = if (key > 0) key - loadLimit else null
            // A page shorter than the count it asked for marks the end of the list.
            val nextKey = if (coupons.size < (if (key < 0) loadLimit + key else loadLimit)) null else key + loadLimit

            CouponUserPropertyManager.setFavoriteCouponUserProperty(coupons)

            LoadResult.Page(coupons, prevKey, nextKey)
        } catch (e: Throwable) {
            LoadResult.Error(e)
        }
}
