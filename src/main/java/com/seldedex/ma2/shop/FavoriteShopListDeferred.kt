/*
 * Fetches the favorites and splits their keys into shop IDs and client shop codes. It then
 * requests the matching shops in one shop list call with the current location and converts them to
 * Shop objects. The shops are returned in the favorites' order. The two calls run in sequence, and
 * the second is skipped when there are no favorites.
 */
package com.seldedex.ma2.shop

import com.seldedex.ma2.format.ktx.toLocationString
import com.seldedex.ma2.shop.api.FavoriteShopListRequest
import com.seldedex.ma2.shop.api.FindShopRequest

/**
 * お気に入り店舗一覧を非同期で取得する。
 */
internal suspend fun loadFavoriteShopsFromDeferredResult(
    order: NautilusFavoriteShopSortOrder?
): List<Shop> {
    // NautilusShop API「お気に入り店舗一覧取得」を実行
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
    val favoriteShops = res.items ?: emptyList()
    // No favorites means no shop list request is sent.
    if (favoriteShops.isEmpty()) {
        return emptyList()
    }

    // Each favorite adds its shopId if present, and otherwise its clientShopCode. A favorite with
    // both null is sent in neither list.
    val shopIdList = mutableListOf<Int>()
    val clientShopCdList = mutableListOf<String>()
    favoriteShops.forEach {
        it.shopId?.let {
            sId -> shopIdList.add(sId)
        } ?: /* clientShopCode の nullチェック */ it.clientShopCode?.let {
            csCd -> clientShopCdList.add(csCd)
        }
    }

    // 現在地を取得
    val lastLocation = NautilusShop.latestLocation
    // NautilusShop API「店舗一覧取得」を実行
    val shopList = NautilusShop.apiClient.findShop(
        FindShopRequest(
            appVersion = NautilusShop.nautilusAppInfo.appVersion,
            appLocale = NautilusShop.nautilusAppInfo.appLocale,
            osVersion = NautilusShop.nautilusAppInfo.osVersion,
            shopAccountAppId = NautilusShop.shopAccountAppId,
            cId = NautilusShop.cId,
            pId = NautilusShop.pId,
            shopIdList = shopIdList,
            clientShopCodeList = clientShopCdList,
            currentLatitude = lastLocation?.latitude.toLocationString(),
            currentLongitude = lastLocation?.longitude.toLocationString()
        )
    ).items?.mapNotNull {
        // 「店舗一覧取得」APIの返却結果の中からお気に入り一覧については抜粋して、
        // ライブラリ連携用の店舗データオブジェクトへ変換する
        with(NautilusShop) { it.convert() }
    } ?: emptyList()
    // Matching follows the same split: a favorite with a shopId matches only by shopId, otherwise
    // it matches by client shop code, and with neither it matches nothing and is dropped. For
    // example, favorites [id 5, code "A"] give the shop with shopId 5, then the shop with
    // clientShopCd "A".
    val orderedShopList = favoriteShops.mapNotNull { fs ->
        shopList.find {
            fs.shopId?.let { sId ->
                it.shopId == sId
            } ?: fs.clientShopCode?.let { csCd ->
                it.clientShopCd == csCd
            } ?: false
        }
    }
    return orderedShopList
}
