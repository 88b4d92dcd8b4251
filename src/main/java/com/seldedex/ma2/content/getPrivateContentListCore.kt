package com.seldedex.ma2.content

import com.seldedex.ma2.content.api.ContentApiClient
import com.seldedex.ma2.content.api.ContentApiCommonContentNormalResponse
import com.seldedex.ma2.content.api.PrivateContentListRequest
import com.seldedex.ma2.core.datetime.NautilusZonedDateTime

/**
 * Get Private Content list
 *
 * @param offset offset for paging.
 * @param limit maximum number of contents
 * @param useCache use cached data
 * @param contentIdList filter with contentId list.
 * @param categoryIdList filter by category id list .
 * @param sortKeys key for sortKey used to join array.
 * @param checkDateTime contents created/updated since this date time will be retrieved.
 * @return List<ContentApiCommonContentNormalResponse>, empty when the response has no items
 *
 */
suspend fun getPrivateContentListCore(
        offset: Int?,
        limit: Int?,
        useCache: Boolean?,
        contentIdList: List<Int>?,
        categoryIdList: List<Int>?,
        sortKeys: List<ContentSortKey>?,
        checkDateTime: NautilusZonedDateTime?): List<ContentApiCommonContentNormalResponse> {

    val apiClient: ContentApiClient = NautilusContent.apiClient

    // Same request shape as the favorite shop list. useCache becomes 1 only for true, and 0 for
    // false or null. No sort key is sent unless sortKeys is non-null.
    val request: PrivateContentListRequest = PrivateContentListRequest(
            appVersion = NautilusContent.nautilusAppInfo.appVersion,
            appLocale = NautilusContent.nautilusAppInfo.appLocale,
            osVersion = NautilusContent.nautilusAppInfo.osVersion,
            shopAccountAppId = NautilusContent.shopAccountAppId,
            cId = NautilusContent.cId,
            pId = NautilusContent.pId,
            contentIds = contentIdList,
            lastCheckDatetime = checkDateTime?.dateTimeString,
            categoryIds = categoryIdList,
            limit = limit,
            offset = offset,
            flagUseCache = if (useCache == true) 1 else 0,
            contentSortList = sortKeys?.let { NautilusContent.convert(sortKeys) }
    )

    // Missing items become an empty list. fetchPrivateContentList then maps this to an empty
    // List<Content>.
    return apiClient.getPrivateContentList(request).items
            ?: emptyList()
}
