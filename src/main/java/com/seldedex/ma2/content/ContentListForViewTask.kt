/*
 * Builds one display list from three content queries that share the same filters, paging and sort
 * keys, and uses the caller's coroutine scope to run them in parallel. awaitAll waits for all
 * three results before any item is converted. Every returned item is converted for view, and the
 * combined list is then ordered by the first sort key.
 */
package com.seldedex.ma2.content

import com.seldedex.ma2.content.api.ContentApiCommonContentNormalResponse
import com.seldedex.ma2.content.view.ContentForView
import com.seldedex.ma2.core.datetime.NautilusZonedDateTime
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

internal class ContentListForViewTask(
    private val sortKeys: List<ContentSortKey>?,
    private val offset: Int?,
    private val limit: Int?,
    private val useCache: Boolean?,
    private val contentIdList: List<Int>?,
    private val categoryIdList: List<Int>?,
    private val checkDateTime: NautilusZonedDateTime?
) {
    suspend operator fun invoke(scope: CoroutineScope): List<ContentForView> {
        // The three sources are loaded concurrently and merged in this order
        return listOfNotNull<suspend () -> List<ContentApiCommonContentNormalResponse>>(
            {
                NautilusContent.getCommonContentListCore(
                    offset, limit, useCache, contentIdList, categoryIdList, sortKeys, checkDateTime
                )
            },
            {
                NautilusContent.getPrivateContentListCore(
                    offset, limit, useCache, contentIdList, categoryIdList, sortKeys, checkDateTime
                )
            },
            {
                NautilusContent.getFavoriteShopContentListCore(
                    offset, limit, useCache, contentIdList, categoryIdList, sortKeys, checkDateTime
                )
            }
        ).map { scope.async { it() } }
            .awaitAll()
            .flatten()
            .map { NautilusContent.convertForView(it) }.let { contentList ->
                val primarySortKey = sortKeys?.getOrNull(0) ?: return@let contentList
                // Only the first sort key sets the order, and any further keys are ignored. A null
                // or empty sortKeys list returns the merged list in its original order.
                val sorted = contentList.sortedWith(ContentListSortComparator(primarySortKey))
                when (primarySortKey.order) {
                    ContentSortKey.Order.ASCENDING -> {
                        sorted
                    }
                    ContentSortKey.Order.DESCENDING -> {
                        // Descending order comes from reversing the ascending result, so items
                        // with equal keys also appear in reverse merge order.
                        sorted.reversed()
                    }
                }
            }
    }
}
