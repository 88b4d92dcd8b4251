package com.seldedex.ma2.content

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
 * @return List<Content>
 *
 */
suspend fun fetchPrivateContentList(
        offset: Int?,
        limit: Int?,
        useCache: Boolean?,
        contentIdList: List<Int>?,
        categoryIdList: List<Int>?,
        sortKeys: List<ContentSortKey>?,
        checkDateTime: NautilusZonedDateTime?): List<Content> {

    // Argument order follows getPrivateContentListCore, with offset before limit. Both are Int?,
    // so swapping them would still compile.
    return NautilusContent
            .getPrivateContentListCore(offset, limit, useCache, contentIdList, categoryIdList, sortKeys, checkDateTime)
            .map {
                NautilusContent.convert(it)
            }
}
