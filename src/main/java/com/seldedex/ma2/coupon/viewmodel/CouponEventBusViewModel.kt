package com.seldedex.ma2.coupon.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

/**
 * Carries the category ids whose coupons changed between the list pages of one pager.
 */
class CouponEventBusViewModel : ViewModel() {
    /**
     * Each event is (sourceHashCode, categoryIdList); a collector receives only events sent after
     * it subscribes.
     */
    private val _resource = MutableSharedFlow<Pair<Int, List<Int>?>>(extraBufferCapacity = 1)

    val targetCategoryIdFlow: Flow<Pair<Int, List<Int>?>> = _resource

    fun sendCategoryIdList(sourceHashCode: Int, categoryIdList: List<Int>?) {
        // emit suspends while the single buffer slot is full, so it runs in viewModelScope and is
        // cancelled with the view model.
        viewModelScope.launch {
            _resource.emit(Pair(sourceHashCode, categoryIdList))
        }
    }
}
