package com.seldedex.ma2.lottery_ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

class NautilusLotteryEventBusViewModel: ViewModel() {
    /**
     * Each event is (sourceHashCode, lotteryId); a collector receives only events sent after it
     * subscribes.
     */
    private val _resource = MutableSharedFlow<Pair<Int, Int>>(extraBufferCapacity = 1)
    private val resource: Flow<Pair<Int, Int>> = _resource

    val targetLotteryIdListFlow: Flow<Pair<Int, Int>> = resource

    fun sendLotteryId(sourceHashCode: Int, lotteryId: Int) {
        // emit suspends while the single buffer slot is full, so it runs in viewModelScope and is
        // cancelled with the view model.
        viewModelScope.launch {
            _resource.emit(Pair(sourceHashCode, lotteryId))
        }
    }
}
