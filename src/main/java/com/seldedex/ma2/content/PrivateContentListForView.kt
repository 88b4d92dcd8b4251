package com.seldedex.ma2.content

import com.seldedex.ma2.content.api.ContentApiCommonContentNormalResponse
import com.seldedex.ma2.core.datetime.NautilusZonedDateTime

/**
 *  Gets a list of private contents
 *  @param offset
 *  @param limit
 *  @param useCache
 *  @param contentIdList
 *  @param categoryIdList
 *  @param sortKeys
 *  @param checkDateTime
 *  @return List of private contents
 */
suspend fun privateContentListForView(
    offset: Int? = null,
    limit: Int? = null,
    useCache: Boolean? = null,
    contentIdList: List<Int>? = null,
    categoryIdList: List<Int>? = null,
    sortKeys: List<ContentSortKey>? = null,
    checkDateTime: NautilusZonedDateTime? = null
): List<ContentApiCommonContentNormalResponse> {
    // Same parameters as the common-content variant, but the list comes from the private-content
    // core call and is returned unconverted.
    return NautilusContent.getPrivateContentListCore(offset, limit, useCache, contentIdList, categoryIdList, sortKeys,
        checkDateTime)
}
