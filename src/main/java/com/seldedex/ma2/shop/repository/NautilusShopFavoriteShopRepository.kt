/*
 * Pages shop details for a fixed list of favorite shop IDs, using the offset into that list as the
 * page key. Each load takes the next slice of IDs and fetches their details with the optional
 * coordinates. It returns a page whose next key is the following offset, or null at the end. Pages
 * only move forward, since prevKey is never set.
 */
package com.seldedex.ma2.shop.repository

import androidx.paging.PagingSource
import androidx.paging.PagingState

import com.seldedex.ma2.shop.NautilusShop
import com.seldedex.ma2.shop.view.ShopForView
import com.seldedex.ma2.tools.logging.Plank

/**
 * お気に入り店舗ID一覧から店舗詳細をロードする.
 */
internal class NautilusShopFavoriteShopRepository(
    private val favoriteShopIdList: List<Int>,
    private val latitude: String? = null,
    private val longitude: String? = null,
) : PagingSource<Int, ShopForView>() {
    private val loadLimit: Int = NautilusShop.favoriteListLoadLimit

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, ShopForView> {
        return try {
            // A null key means the first load, which starts at offset 0.
            val offset = params.key ?: 0

            val targetFavoriteShopIdList = favoriteShopIdList
                .drop(offset)
                .take(loadLimit)

            val favoriteShopList = NautilusShop.getFavoriteShopList(
                shopIdList = targetFavoriteShopIdList,
                latitude = latitude,
                longitude = longitude,
            )

            // Example with 25 IDs and a limit of 10: offsets 0, 10 and 20 give next keys 10, 20
            // and then null, because 5 + 20 is not below 25. An empty list yields null at once.
            val nextOffset = if ((targetFavoriteShopIdList.size + offset) < favoriteShopIdList.size) {
                targetFavoriteShopIdList.size + offset
            } else {
                null
            }
            Plank.i("load favoriteShopIdListSize:${favoriteShopIdList.size} offset:$offset targetSize:${targetFavoriteShopIdList.size} nextOffset:$nextOffset")
            LoadResult.Page(
                data = favoriteShopList,
                prevKey = null,
                nextKey = nextOffset,
            )
        } catch (t: Throwable) {
            // Any failure from slicing or fetching is returned as an Error result rather than
            // thrown.
            LoadResult.Error(t)
        }
    }

    override fun getRefreshKey(state: PagingState<Int, ShopForView>): Int? {
        return state.anchorPosition
            ?.let { anchorPosition ->
                val page = state.closestPageToPosition(anchorPosition)
                // prevKey is always null here, so the key comes from nextKey minus the limit,
                // which is the anchored page's start offset. On the last page both are null, so
                // refresh restarts at offset 0.
                page?.prevKey?.plus(loadLimit) ?: page?.nextKey?.minus(loadLimit)
            }
    }
}
