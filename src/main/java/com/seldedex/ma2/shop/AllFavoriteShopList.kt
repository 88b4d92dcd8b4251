/*
 * Loads the favorite shop IDs in the configured sort order, then requests those shops with the
 * current location, and converts each one for display, dropping any that fail conversion.
 */
package com.seldedex.ma2.shop

import com.seldedex.ma2.format.ktx.toLocationString
import com.seldedex.ma2.shop.api.FindShopRequest
import com.seldedex.ma2.shop.view.ShopForView

/**
 * お気に入り店舗一覧を取得する。ショップ情報も画面表示用に変換して返す。
 *
 * @return 画面表示用に変換したショップ情報のリスト
 */
internal suspend fun loadAllFavoriteShopList(): List<ShopForView> {
    val order = NautilusShop.config.favoriteListSortOrder
    val response = NautilusShop.getFavoriteShopIdList(order)
    // Favorites whose shopId is null are left out of the request.
    val shopIds = response.mapNotNull {
        it.shopId ?: return@mapNotNull null
    }
    // If no IDs remain, the function returns early and makes no shop list request.
    if (shopIds.isEmpty()) {
        return emptyList()
    }
    // 現在地を取得
    val lastLocation = NautilusShop.latestLocation
    // NautilusShop API「店舗一覧取得」を実行
    val res = NautilusShop.apiClient.findShop(
        FindShopRequest(
            appVersion = NautilusShop.nautilusAppInfo.appVersion,
            appLocale = NautilusShop.nautilusAppInfo.appLocale,
            osVersion = NautilusShop.nautilusAppInfo.osVersion,
            shopAccountAppId = NautilusShop.shopAccountAppId,
            cId = NautilusShop.cId,
            pId = NautilusShop.pId,
            shopIdList = shopIds,
            currentLatitude = lastLocation?.latitude.toLocationString(),
            currentLongitude = lastLocation?.longitude.toLocationString()
        )
    )
    // The result keeps the API's item order, not the favorite order; a null items field yields an
    // empty list.
    val shopList = res.items?.mapNotNull {
        with(NautilusShop) { it.convertForViewOrNull() }
    } ?: emptyList()
    return shopList
}
