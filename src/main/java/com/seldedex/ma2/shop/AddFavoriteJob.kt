/*
 * Adds one shop to favorites by passing its id as a single-element list.
 */
package com.seldedex.ma2.shop

internal suspend fun addFavoriteJob(shopId: Int) {
    val shopList = listOf(shopId)
    NautilusShop.setFavoriteShop(shopList)
}
