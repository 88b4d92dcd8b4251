package com.seldedex.ma2.content

import com.seldedex.ma2.content.api.ContentApiClient
import com.seldedex.ma2.content.api.ContentApiCommonContentNormalResponse
import com.seldedex.ma2.content.api.FavoriteShopContentListRequest
import com.seldedex.ma2.core.datetime.NautilusZonedDateTime

/**
 * Get the content of the favorite shops
 *
 * @param contentIdList filter with contentId list.
 * @param checkDateTime contents created/updated since this date time will be retrieved.
 * @param categoryIdList filter by category id list .
 * @param limit maximum number of contents
 * @param offset offset for paging.
 * @param useCache use cached data
 * @param sortKeys key for sortKey used to join array.
 * @return List<ContentApiCommonContentNormalResponse>, empty when the response has no items
 *
 */
suspend fun getFavoriteShopContentListCore(
        contentIdList: List<Int>?,
        checkDateTime: NautilusZonedDateTime?,
        categoryIdList: List<Int>?,
        limit: Int?,
        offset: Int?,
        useCache: Boolean?,
        sortKeys: List<ContentSortKey>?): List<ContentApiCommonContentNormalResponse> {

    val apiClient: ContentApiClient = NautilusContent.apiClient

    // useCache is sent as 1 only when it is exactly true; false and null both send 0. Null
    // filters, limit, offset and checkDateTime stay null, and sortKeys is converted only when
    // present.
    val request: FavoriteShopContentListRequest = FavoriteShopContentListRequest(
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

    // A response without items gives an empty list, so callers never get null.
    return apiClient.getFavoriteShopContentList(request).items ?: emptyList()
}
