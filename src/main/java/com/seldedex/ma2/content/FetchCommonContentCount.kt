/*
 * Asks the API how many common content items there are relative to an optional reference time, and
 * returns that number.
 */
package com.seldedex.ma2.content

import com.seldedex.ma2.content.api.CommonContentCountRequest
import com.seldedex.ma2.core.datetime.NautilusZonedDateTime

internal suspend fun NautilusContent.fetchCommonContentCount(checkDateTime: NautilusZonedDateTime?): Int {
    // A null checkDateTime sends a null lastReferenceDatetime.
    val requestDateTimeString = checkDateTime?.let { it.dateTimeString }

    // Only the count field of the response is returned.
    return NautilusContent.apiClient.getCommonContentCount(
        request = CommonContentCountRequest(
            appVersion = nautilusAppInfo.appVersion,
            appLocale = nautilusAppInfo.appLocale,
            osVersion = nautilusAppInfo.osVersion,
            shopAccountAppId = shopAccountAppId,
            cId = cId,
            pId = pId,
            lastReferenceDatetime = requestDateTimeString,
        )
    ).count
}
