/*
 * Turns recorded ContentLog entries into a view-log request and sends it through NautilusContent's
 * API client, copying each entry's content ID, date-time string and type value.
 */
package com.seldedex.ma2.content

import com.seldedex.ma2.content.api.ContentViewLog
import com.seldedex.ma2.content.api.SetContentViewLogRequest
import com.seldedex.ma2.format.ktx.toLocationString

/**
 * コンテンツログを送信する
 */
internal suspend fun sendContentLogRequest(contentLogList: List<ContentLog>) {
    // Read once before mapping, so every entry in this batch gets the same coordinates; it may be
    // null.
    val latestLocation = NautilusContent.latestLocation
    val request =
        SetContentViewLogRequest(
            appVersion = NautilusContent.nautilusAppInfo.appVersion,
            appLocale = NautilusContent.nautilusAppInfo.appLocale,
            osVersion = NautilusContent.nautilusAppInfo.osVersion,
            shopAccountAppId = NautilusContent.shopAccountAppId,
            cId = NautilusContent.cId,
            pId = NautilusContent.pId,
            contentViewLogList =
                contentLogList.map {
                    ContentViewLog(
                        contentId = it.content.contentId,
                        viewDateTime = it.logDateTime.dateTimeString,
                        viewType = it.logType.typeValue,
                        latitude = latestLocation?.latitude.toLocationString(),
                        longitude = latestLocation?.longitude.toLocationString(),
                    )
                },
        )
    // The response is dropped, and any exception from the call reaches the caller.
    NautilusContent.apiClient.setContentViewLog(request)
}
