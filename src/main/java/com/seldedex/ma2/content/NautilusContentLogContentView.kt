/*
 * Sends a caller-built list of content view log entries through NautilusContent's API client,
 * filling the request with the app version, locale, OS version, shop account app ID, cId and pId
 * currently held by NautilusContent.
 */
package com.seldedex.ma2.content

import com.seldedex.ma2.content.api.ContentViewLog
import com.seldedex.ma2.content.api.SetContentViewLogRequest
import com.seldedex.ma2.content.api.SetContentViewLogResponse

/**
 * ### [NautilusContent.logContentView]のラッパー
 *  - 関数の内容は、[NautilusContent]メンバーを渡しているだけなので、ただの関数の呼び出しです。
 */
internal suspend fun logContentView(contentViewLogList: List<ContentViewLog>): SetContentViewLogResponse {
    // Each ContentViewLog is passed through unchanged, and the API response is returned to the
    // caller rather than dropped.
    return NautilusContent.apiClient.setContentViewLog(
        SetContentViewLogRequest(
            appVersion = NautilusContent.nautilusAppInfo.appVersion,
            appLocale = NautilusContent.nautilusAppInfo.appLocale,
            osVersion = NautilusContent.nautilusAppInfo.osVersion,
            shopAccountAppId = NautilusContent.shopAccountAppId,
            cId = NautilusContent.cId,
            pId = NautilusContent.pId,
            contentViewLogList = contentViewLogList
        )
    )
}
