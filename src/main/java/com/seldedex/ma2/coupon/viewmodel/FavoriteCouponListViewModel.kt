package com.seldedex.ma2.coupon.viewmodel

import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.cachedIn
import com.seldedex.ma2.coupon.repository.FavoriteCouponListRepository
import com.seldedex.ma2.coupon.view.CouponForView
import kotlinx.coroutines.flow.Flow

/**
 * FavoriteCouponListFragment用のViewModel
 */
class FavoriteCouponListViewModel : AbstractCouponListViewModel() {
    /**
     * Each refresh makes a new repository, which starts at the offset set by onPreRefresh.
     */
    override val couponListFlow: Flow<PagingData<CouponForView>> = Pager(
        PagingConfig(
            pageSize = pageSize,
            prefetchDistance = pageSize * 3
        ),
        pagingSourceFactory = { FavoriteCouponListRepository(prependOffset = prependOffset) }
    ).flow.cachedIn(viewModelScope)
}
