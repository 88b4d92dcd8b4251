/*
 * Removes a favorite, waits for the job, then reports success when the id is absent from the
 * refreshed list.
 */
package com.seldedex.ma2.shop

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * お気に入り削除を行う
 *
 * @param shopId 店舗ID
 * @return 削除に成功した場合true 失敗した場合false
 */
internal suspend fun CoroutineScope.deleteFavoriteShop(shopId: Int): Boolean {
    val job = launch { deleteFavoriteJob(shopId) }
    job.join()
    val favoriteList = NautilusShop.getFavoriteShopIdList()
    val favoriteIdList = favoriteList.mapNotNull { it.shopId }
    // For example, a refreshed list of [3, 7] after deleting 5 returns true.
    return favoriteIdList.isEmpty() || favoriteIdList.contains(shopId).not()
}
