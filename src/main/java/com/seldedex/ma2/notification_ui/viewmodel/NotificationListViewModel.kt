package com.seldedex.ma2.notification_ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.cachedIn

import com.seldedex.ma2.notification_ui.NautilusNotificationUi
import com.seldedex.ma2.notification_ui.repository.NautilusNotificationListViewRepository
import com.seldedex.ma2.notification_ui.view.RemoteMessageForView

import kotlinx.coroutines.flow.Flow

/**
 * The paged notification history of the list screen. Each refresh makes a new paging source that
 * starts from the visible positions saved last through [updateVisibleItemPosition].
 */
class NotificationListViewModel : ViewModel() {

    private var firstVisibleItemPosition = 0
    private var lastVisibleItemPosition = 0

    val remoteMessageListFlow: Flow<PagingData<RemoteMessageForView>> = Pager(
        PagingConfig(pageSize = NautilusNotificationUi.config.historyListNumberOfMessagesPerLoad)
    ) {
        NautilusNotificationListViewRepository(firstVisibleItemPosition, lastVisibleItemPosition)
    }.flow.cachedIn(viewModelScope)

    fun updateVisibleItemPosition(first: Int, last: Int) {
        firstVisibleItemPosition = first
        lastVisibleItemPosition = last
    }
}
