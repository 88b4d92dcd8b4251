package com.seldedex.ma2.shop.viewmodel

/**
 * Tags each shop request outcome by request kind, each carrying its Boolean result.
 */
sealed class ShopRequestResult(val result: Boolean) {
    class AddFavoriteShop(result: Boolean) : ShopRequestResult(result)
    class DeleteFavoriteShop(result: Boolean) : ShopRequestResult(result)
    class GetShopDetail(result: Boolean) : ShopRequestResult(result)
}
