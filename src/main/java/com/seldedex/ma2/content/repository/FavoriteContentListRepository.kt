/*
 * Pages through the user's favorite content with the same offset keys and page size as the common
 * content list, fetching each window from NautilusContent.getFavoriteContentList. Each loaded page
 * is merged into the shared favorites state held by ContentUserPropertyManager.
 */
package com.seldedex.ma2.content.repository

import androidx.paging.PagingSource
import androidx.paging.PagingState

import com.seldedex.ma2.content.NautilusContent
import com.seldedex.ma2.content.util.ContentUserPropertyManager
import com.seldedex.ma2.content.view.ContentForView

internal class FavoriteContentListRepository(): PagingSource<Int, ContentForView>() {

    private val loadLimit: Int = NautilusContent.config.listNumberOfCouponsPerLoad

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, ContentForView> {
        try {
            // Start at offset 0 if undefined.
            val pageIndex = params.key ?: 0

            // The count comes first here, then the offset.
            val response = NautilusContent.getFavoriteContentList(
                loadLimit,
                pageIndex
            )

            val nextKey = if ((pageIndex < loadLimit)) null else  pageIndex - loadLimit
            // A page shorter than loadLimit ends the list, and an offset below loadLimit has no
            // earlier page.
            val prevKey = if (response.size < loadLimit) null else pageIndex + loadLimit
            return LoadResult.Page(
                data = response,
                prevKey = nextKey,
                nextKey = prevKey
            ).also {
                ContentUserPropertyManager.setFavoriteContentUserProperty(response)
            }
        } catch (e: Throwable) {
            // Any thrown error becomes an error result instead of reaching the paging library.
            return LoadResult.Error(e)
        }
    }

    override fun getRefreshKey(state: PagingState<Int, ContentForView>): Int? {
        return state.anchorPosition?.let {
            // Nearest loaded page to the visible anchor; its earlier key plus one step, or its
            // later key minus one step, gives its own offset.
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
