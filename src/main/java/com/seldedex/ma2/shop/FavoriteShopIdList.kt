/*
 * Fetches the favorite shop entries, sending the sort order's key, or null when no order is given.
 */
package com.seldedex.ma2.shop

import com.seldedex.ma2.shop.api.FavoriteShopId
import com.seldedex.ma2.shop.api.FavoriteShopListRequest

/**
 * お気に入り店舗一覧を取得する。
 */
internal suspend fun loadFavoriteShopIdList(
    order: NautilusFavoriteShopSortOrder?
): List<FavoriteShopId> {
    val res = NautilusShop.apiClient.getFavoriteShopList(
        FavoriteShopListRequest(
            appVersion = NautilusShop.nautilusAppInfo.appVersion,
            appLocale = NautilusShop.nautilusAppInfo.appLocale,
            osVersion = NautilusShop.nautilusAppInfo.osVersion,
            shopAccountAppId = NautilusShop.shopAccountAppId,
            cId = NautilusShop.cId,
            pId = NautilusShop.pId,
            sortOrder = order?.orderKey
        )
    )
    // A null items field becomes an empty list, so callers get a list either way.
    return res.items ?: emptyList()
}
