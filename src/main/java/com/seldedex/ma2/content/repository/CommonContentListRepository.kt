/*
 * Loads offset-keyed pages of content, optionally filtered by content IDs and a single category,
 * and sorted by the given keys. Keys step by the configured per-load count. getRefreshKey maps the
 * page nearest the anchor back to its own offset. Each loaded page also updates the shared
 * favorites state in ContentUserPropertyManager.
 */
package com.seldedex.ma2.content.repository

import androidx.paging.PagingSource
import androidx.paging.PagingState

import com.seldedex.ma2.content.ContentSortKey
import com.seldedex.ma2.content.NautilusContent
import com.seldedex.ma2.content.util.ContentUserPropertyManager
import com.seldedex.ma2.content.view.ContentForView

internal class CommonContentListRepository(
    private val contentIdList: List<Int>? = null,
    private val categoryId: Int? = null,
    private val sortKeyList: List<ContentSortKey>? = null
): PagingSource<Int ,ContentForView>() {

    /**
     * Page size, and also the step between keys, for both load and getRefreshKey.
     */
    private val loadLimit: Int = NautilusContent.config.listNumberOfCouponsPerLoad

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, ContentForView> {
        try {
            // Start at offset 0 if undefined.
            val pageIndex = params.key ?: 0

            // A single category ID is wrapped as a one-item list; null means no category filter.
            val categoryIdList = if (categoryId == null) null else listOf(categoryId)
            val response = NautilusContent.getContentListForView(
                pageIndex,
                loadLimit,
                contentIdList = contentIdList,
                categoryIdList = categoryIdList,
                sortKeys = sortKeyList
            )

            // With loadLimit 20 and offset 40, the earlier key is 20 and, after a full page, the
            // later key is 60; offset 10 has no earlier page, and a page shorter than loadLimit
            // ends the list.
            val nextKey = if ((pageIndex < loadLimit)) null else  pageIndex - loadLimit
            val prevKey = if (response.size < loadLimit) null else pageIndex + loadLimit
            return LoadResult.Page(
                data = response,
                prevKey = nextKey,
                nextKey = prevKey
            ).also {
                ContentUserPropertyManager.setFavoriteContentUserProperty(response)
            }
        } catch (e: Throwable) {
            return LoadResult.Error(e)
        }
    }

    override fun getRefreshKey(state: PagingState<Int, ContentForView>): Int? {
        // Rebuilds the anchor page's offset from either of its neighbour keys; the result is null
        // when there is no anchor.
        return state.anchorPosition?.let {
            val anchorPage = state.closestPageToPosition(it)
            val prevKey = anchorPage?.prevKey?.plus(loadLimit)
            if (prevKey != null) {
                return prevKey
            } else {
                val nextKey = anchorPage?.nextKey?.minus(loadLimit)
                return nextKey
            }
        }
    }
}
