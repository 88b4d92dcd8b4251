/*
 * Sends one content view record to the server, together with the app and account identifiers held
 * by NautilusContent and the most recent location it has stored. The request is built once and
 * passed to the API client, and the client's response is returned unchanged.
 */
package com.seldedex.ma2.content

import android.location.Location
import com.seldedex.ma2.content.api.ContentApiClient
import com.seldedex.ma2.content.api.ContentViewLog
import com.seldedex.ma2.content.api.SetContentViewLogRequest
import com.seldedex.ma2.content.api.SetContentViewLogResponse
import com.seldedex.ma2.content.view.ContentBrowseType
import com.seldedex.ma2.format.ktx.toLocationString

/**
 * Send the content view log with the latest location.
 *
 * @param contentId contentId
 * @param viewDatetime viewed time
 * @param contentBrowseType type of view
 *
 */
suspend fun logContentView(
        contentId: Int,
        viewDatetime: String,
        contentBrowseType: ContentBrowseType): SetContentViewLogResponse {

    // The location may be null, and then both coordinates below are formatted from null.
    val location: Location? = NautilusContent.latestLocation
    val apiClient: ContentApiClient = NautilusContent.apiClient

    // Each call sends a list with exactly one view log entry.
    val request = SetContentViewLogRequest(
            appVersion = NautilusContent.nautilusAppInfo.appVersion,
            appLocale = NautilusContent.nautilusAppInfo.appLocale,
            osVersion = NautilusContent.nautilusAppInfo.osVersion,
            shopAccountAppId = NautilusContent.shopAccountAppId,
            cId = NautilusContent.cId,
            pId = NautilusContent.pId,
            contentViewLogList = listOf<ContentViewLog>(ContentViewLog(
                    contentId = contentId,
                    viewDateTime = viewDatetime,
                    viewType = contentBrowseType.typeValue,
                    latitude = (location?.latitude).toLocationString(),
                    longitude = (location?.longitude).toLocationString()
            ))
    )

    // Nothing here catches errors, so any exception from the client reaches the caller.
    return apiClient.setContentViewLog(request)

}
