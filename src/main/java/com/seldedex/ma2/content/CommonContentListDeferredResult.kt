package com.seldedex.ma2.content

import com.seldedex.ma2.core.datetime.NautilusZonedDateTime

/**
 * Asynchronous version of CommonContentList
 * @param offset
 * @param limit
 * @param useCache
 * @param contentIdList limit current value to specified id list
 * @param categoryIdList limit current value to the contents which have one of the specified category
 * @param sortKeys
 * @param checkDateTime
 * @return CommonContentList
 */
suspend fun commonContentListDeferredResult(offset: Int? = null,
                                            limit: Int? = null,
                                            useCache: Boolean? = null,
                                            contentIdList: List<Int>? = null,
                                            categoryIdList: List<Int>? = null,
                                            sortKeys: List<ContentSortKey>? = null,
                                            checkDateTime: NautilusZonedDateTime? = null
): List<Content> {
    // Uses the same core fetch as getCommonContentListForView, but each response is converted to a
    // Content. map keeps the order the core call returns.
    return NautilusContent.getCommonContentListCore(offset, limit, useCache, contentIdList, categoryIdList, sortKeys,
        checkDateTime).map {
        NautilusContent.convert(it)
    }
}
