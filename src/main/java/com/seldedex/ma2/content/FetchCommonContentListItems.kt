package com.seldedex.ma2.content

import com.seldedex.ma2.content.api.CommonContentListRequest
import com.seldedex.ma2.content.api.ContentApiCommonContentNormalResponse
import com.seldedex.ma2.core.datetime.NautilusZonedDateTime

/**
 * Get a list of common contents from the service.
 * @param limit
 * @param offset
 * @param contentIdList limit current value to specified id list
 * @param categoryIdList limit current value to the contents which have one of the specified category
 * @param sortKeys
 * @param checkDateTime
 * @param useCache
 * @return CommonContentList
 */
suspend fun fetchCommonContentListItems(contentIdList: List<Int>? = null,
                                checkDateTime: NautilusZonedDateTime? =  null,
                                categoryIdList: List<Int>? = null,
                                limit: Int? = null,
                                offset: Int? = null,
                                useCache: Boolean? = null,
                                sortKeys: List<ContentSortKey>? = null): List<ContentApiCommonContentNormalResponse> {
    // Every request carries the app version, locale, OS version and the NautilusContent account
    // ids. Only the filter and paging fields come from the caller.
    val client = NautilusContent.apiClient
    val request = CommonContentListRequest(
        appVersion = NautilusContent.nautilusAppInfo.appVersion,
        appLocale = NautilusContent.nautilusAppInfo.appLocale,
        osVersion = NautilusContent.nautilusAppInfo.osVersion,
        shopAccountAppId = NautilusContent.shopAccountAppId,
        cId = NautilusContent.cId,
        pId = NautilusContent.pId,
        categoryIds = categoryIdList,
        contentIds = contentIdList,
        lastCheckDatetime = checkDateTime?.dateTimeString,
        limit = limit,
        offset = offset,
        flagUseCache = if (useCache == true) 1 else 0,
        contentSortList = sortKeys?.let { NautilusContent.convert(it) }
    )
    // When the response has no items, this returns an empty list instead of null, so callers never
    // see null. A null or false useCache is sent as 0; only true is sent as 1.
    return client.getCommonContentList(request).items ?: listOf()
}
