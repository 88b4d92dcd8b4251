/*
 * Builds the paged coupon flow; each page source is a CommonCouponListRepository given categoryId,
 * sortKeyList and prependOffset. The flow is cached in viewModelScope, and prefetchDistance is
 * three pages, so with a pageSize of 20 the next page loads when 60 unseen items remain.
 */
package com.seldedex.ma2.coupon.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.cachedIn

import com.seldedex.ma2.coupon.CouponSortKey
import com.seldedex.ma2.coupon.repository.CommonCouponListRepository
import com.seldedex.ma2.coupon.view.CouponForView

import kotlinx.coroutines.flow.Flow

/**
 * CommonCouponListActivity用のViewModel
 *
 */
class CommonCouponListViewModel: AbstractCouponListViewModel() {
    /**
     * Read anew whenever a page source is created.
     */
    var categoryId: Int? = null
    var sortKeyList: List<CouponSortKey>? = null

    override val couponListFlow: Flow<PagingData<CouponForView>> by lazy {
        val pager = Pager(
            PagingConfig(
                pageSize = pageSize,
                prefetchDistance = pageSize * 3
            ),
            pagingSourceFactory = { CommonCouponListRepository(categoryId = categoryId, sortKeyList = sortKeyList, prependOffset = prependOffset) }
        ).flow.cachedIn(viewModelScope)
        pager
    }
}
