package com.seldedex.ma2.shop

internal suspend fun deleteFavoriteJob(shopId: Int) {
    val shopList = listOf(shopId)
    // The named argument puts the id in deleteShopIdList rather than the first parameter.
    NautilusShop.setFavoriteShop(deleteShopIdList = shopList)
}
