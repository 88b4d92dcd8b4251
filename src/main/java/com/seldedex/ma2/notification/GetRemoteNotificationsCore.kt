/*
 * Fetches push history on the IO dispatcher and hands the messages to the listener's onSuccess
 * instead of returning them. The request combines shared NautilusNotification state with the
 * optional paging values and check date. A null count, start or date is passed on as null.
 */
package com.seldedex.ma2.notification

import com.seldedex.ma2.core.datetime.NautilusZonedDateTime
import com.seldedex.ma2.notification.api.PushHistoryRequest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun requestRemoteNotifications(
    responseListener: NautilusNotification.RemoteMessageListListener,
    count: Int?,
    start: Int?,
    checkDate: NautilusZonedDateTime?,
    isExternalPushOnly: Boolean?
) {
    val runner = suspend {
        val apiClient = NautilusNotification.apiClient

        val pushHistoryRequest = PushHistoryRequest(
            appVersion = NautilusNotification.nautilusAppInfo.appVersion,
            lang = NautilusNotification.nautilusAppInfo.appLocale,
            osVersion = NautilusNotification.nautilusAppInfo.osVersion,
            userId = NautilusNotification.shopAccountAppId,
            cId = NautilusNotification.cId,
            pId = NautilusNotification.pId,
            stage = NautilusNotification.nautilusConfig.environment.baasStage,
            count = count,
            start = start,
            createAt = checkDate?.dateTimeString,
            externalPushFlg = if (isExternalPushOnly == true) 1 else 0
        )
        val pushHistoryResponse = apiClient.getRemoteNotifications(pushHistoryRequest)
        pushHistoryResponse.pushHistoryList.orEmpty()
    }

    val response = withContext(Dispatchers.IO) { runner.invoke() }

    // This runs after withContext returns, back on the caller's dispatcher. A failed request
    // throws before reaching it.
    responseListener.onSuccess(response)
}
