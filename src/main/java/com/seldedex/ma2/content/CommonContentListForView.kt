package com.seldedex.ma2.content

import com.seldedex.ma2.content.api.ContentApiCommonContentNormalResponse
import com.seldedex.ma2.core.datetime.NautilusZonedDateTime

/**
 *  Asynchronous version of CommonContentList
 *
 *  @see NautilusContent.getCommonContentList
 *
 *  @param offset
 *  @param limit
 *  @param useCache
 *  @param contentIdList
 *  @param categoryIdList
 *  @param sortKeys
 *  @param checkDateTime
 *  @return  List of common content responses
 */
suspend fun getCommonContentListForView(offset: Int? = null,
                                        limit: Int? = null,
                                        useCache: Boolean? = null,
                                        contentIdList: List<Int>? = null,
                                        categoryIdList: List<Int>? = null,
                                        sortKeys: List<ContentSortKey>? = null,
                                        checkDateTime: NautilusZonedDateTime? = null
): List<ContentApiCommonContentNormalResponse> {
    // Returns the raw responses from the common-content core call without converting them. Use
    // commonContentListDeferredResult when Content objects are needed.
    return NautilusContent.getCommonContentListCore(offset, limit, useCache, contentIdList, categoryIdList, sortKeys,
        checkDateTime)
}
