/*
 * Adds a favorite, waits for that job to finish, then reports success only if the refreshed
 * favorite list contains the id.
 */
package com.seldedex.ma2.shop

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * お気に入り追加を行う
 *
 * @param shopId 店舗ID
 * @return 追加に成功した場合true 失敗した場合false
 */
internal suspend fun CoroutineScope.addFavoriteShop(shopId: Int): Boolean {
    val job = launch { addFavoriteJob(shopId) }
    job.join()
    val favoriteList = NautilusShop.getFavoriteShopIdList()
    // Entries with a null shopId are skipped before the lookup.
    return favoriteList.mapNotNull { it.shopId }.contains(shopId)
}
