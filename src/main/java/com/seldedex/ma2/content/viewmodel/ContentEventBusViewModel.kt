package com.seldedex.ma2.content.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch

/**
 * Tells the content lists of one pager which categories changed. Each event is (senderHash,
 * categoryIdList); a collector receives only events sent after it subscribes.
 */
class ContentEventBusViewModel : ViewModel() {
    private val resource = MutableSharedFlow<Pair<Int, List<Int>?>>(extraBufferCapacity = 1)

    val targetCategoryIdFlow: Flow<Pair<Int, List<Int>?>> = resource.asSharedFlow()

    fun sendCategoryIdList(senderHash: Int, categoryIdList: List<Int>?) {
        // emit suspends while the buffer is full, so it runs in viewModelScope and is cancelled
        // with the view model.
        viewModelScope.launch {
            resource.emit(Pair(senderHash, categoryIdList))
        }
    }
}
