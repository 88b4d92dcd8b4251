/*
 * Serves notification history to Android Paging as pages keyed by item offset. load fetches a
 * slice through NautilusNotification.getRemoteNotifications and maps each message to
 * RemoteMessageForView with its send date reformatted. It returns the page with neighbouring
 * offsets one loadLimit apart. The visible positions given at construction steer only the first
 * load, which zeroes them. getRefreshKey rebuilds an offset from the page nearest the anchor.
 */
package com.seldedex.ma2.notification_ui.repository

import androidx.paging.PagingSource
import androidx.paging.PagingState

import com.seldedex.ma2.core.datetime.DatetimeProvider
import com.seldedex.ma2.notification.NautilusNotification
import com.seldedex.ma2.notification_ui.NautilusNotificationUi
import com.seldedex.ma2.notification_ui.view.RemoteMessageForView

internal class NautilusNotificationListViewRepository(
    private var firstVisibleItemPosition: Int,
    private var lastVisibleItemPosition: Int
) : PagingSource<Int, RemoteMessageForView>() {
    private val loadLimit = NautilusNotificationUi.config.historyListNumberOfMessagesPerLoad
    private val datetimeFormat = NautilusNotificationUi.config.historyListCellSendDatetimeFormat

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, RemoteMessageForView> = try {
        // The visible positions given at construction only affect the first load; they are reset afterwards
        val actualStartPosition = if ((firstVisibleItemPosition + 1) % loadLimit <= (lastVisibleItemPosition + 1) % loadLimit) {
            // With loadLimit 30, positions 10 and 20 give 11 <= 21, so the key (or 0) is used;
            // positions 25 and 35 give 26 > 6, so loading starts at 25.
            params.key ?: 0
        } else {
            firstVisibleItemPosition
        }
        firstVisibleItemPosition = 0
        lastVisibleItemPosition = 0
        val remoteMessageList =
            if (actualStartPosition < 0) {
                // A negative start comes from a prevKey below zero: start 25 gives prevKey -5,
                // which fetches 25 items from 0.
                NautilusNotification.getRemoteNotifications(0, loadLimit + actualStartPosition, false)
            } else {
                NautilusNotification.getRemoteNotifications(actualStartPosition, loadLimit, false)
            }.map {
                RemoteMessageForView(
                    pushId = it.pushId,
                    message = it.message,
                    title = it.title,
                    sendDate = DatetimeProvider.convertNautilusZonedDateTime(
                        DatetimeProvider.changeFormat(it.sendDate, null, datetimeFormat)
                    ),
                    pushIdType = it.pushIdType,
                    transitionParameter = it.transitionParameter,
                    imageUrl = it.imageUrl,
                    imageAspectRatio = it.imageAspectRatio,
                )
            }

        // With start 60 and loadLimit 30, prevKey is 30 and nextKey is 90; a page shorter than
        // loadLimit ends appending.
        LoadResult.Page(
            data = remoteMessageList,
            prevKey = if (actualStartPosition <= 0) null else actualStartPosition - loadLimit,
            nextKey = if (remoteMessageList.size < loadLimit) null else actualStartPosition + loadLimit
        )
    } catch (e: Throwable) {
        LoadResult.Error(e)
    }

    override fun getRefreshKey(state: PagingState<Int, RemoteMessageForView>) = state.anchorPosition?.let { anchorPosition ->
        state.closestPageToPosition(anchorPosition)?.prevKey?.plus(loadLimit)
            ?: state.closestPageToPosition(anchorPosition)?.nextKey?.minus(loadLimit)
    }
}
