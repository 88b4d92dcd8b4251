package com.seldedex.ma2.content

import com.seldedex.ma2.content.api.ContentApiClient
import com.seldedex.ma2.content.api.PrivateContentCountRequest
import com.seldedex.ma2.core.datetime.NautilusZonedDateTime

/**
 * Get Private Content count
 *
 * @param checkDateTime content created/updated since this date time will be retrieved.
 * @return count of the contents
 *
 */
suspend fun fetchPrivateContentCount(
        checkDateTime: NautilusZonedDateTime?): Int {

    val apiClient: ContentApiClient = NautilusContent.apiClient

    // Sent with the same app and account fields as the list requests. A null checkDateTime leaves
    // checkDatetime null.
    val request = PrivateContentCountRequest(
            appVersion = NautilusContent.nautilusAppInfo.appVersion,
            appLocale = NautilusContent.nautilusAppInfo.appLocale,
            osVersion = NautilusContent.nautilusAppInfo.osVersion,
            shopAccountAppId = NautilusContent.shopAccountAppId,
            cId = NautilusContent.cId,
            pId = NautilusContent.pId,
            checkDatetime = checkDateTime?.dateTimeString)

    // The count is returned as the response gives it, with no default.
    return apiClient.getPrivateContentCount(request).count
}
