/*
 * Fetches one page of push history from the notification service, using the current app, user and
 * stage, and returns the page's messages as a list.
 */
package com.seldedex.ma2.notification

import com.seldedex.ma2.notification.api.NautilusRemoteMessage
import com.seldedex.ma2.notification.api.PushHistoryRequest

internal suspend fun getRemoteNotificationsPage(limit: Int, offset: Int, isExternalPushOnly: Boolean): List<NautilusRemoteMessage> {
    val apiClient = NautilusNotification.apiClient
    val pushHistoryRequest = PushHistoryRequest(
        appVersion = NautilusNotification.nautilusAppInfo.appVersion,
        lang = NautilusNotification.nautilusAppInfo.appLocale,
        osVersion = NautilusNotification.nautilusAppInfo.osVersion,
        userId = NautilusNotification.shopAccountAppId,
        cId = NautilusNotification.cId,
        pId = NautilusNotification.pId,
        stage = NautilusNotification.nautilusConfig.environment.baasStage,
        count = limit,
        start = offset,
        externalPushFlg = if (isExternalPushOnly) 1 else 0
    )
    val pushHistoryResponse = apiClient.getRemoteNotifications(pushHistoryRequest)
    // A missing history list in the response gives an empty list, so callers never receive null.
    return pushHistoryResponse.pushHistoryList.orEmpty()
}
