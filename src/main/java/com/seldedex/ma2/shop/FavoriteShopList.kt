/*
 * Requests shops for the given IDs, sending the caller's latitude and longitude plus the last
 * known location. It then converts the shops for display and reorders them to follow the input ID
 * list.
 */
package com.seldedex.ma2.shop

import com.seldedex.ma2.format.ktx.toLocationString
import com.seldedex.ma2.shop.api.FindShopRequest
import com.seldedex.ma2.shop.view.ShopForView

/**
 * 指定した店舗IDリストに対応する店舗情報を画面表示用に変換して、
 * 店舗ID順に並べ直した結果を返す。
 *
 * @param shopIdList 検索対象店舗のIDリスト
 * @return ShopForView型に変換された店舗情報を格納したListオブジェクト
 */
internal suspend fun loadFavoriteShopList(
    shopIdList: List<Int>,
    latitude: String?,
    longitude: String?,
): List<ShopForView> {
    // lastLocation may be null; the ?. calls then pass null to toLocationString for both current
    // coordinates.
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
            shopIdList = shopIdList,
            latitude = latitude,
            longitude = longitude,
            currentLatitude = lastLocation?.latitude.toLocationString(),
            currentLongitude = lastLocation?.longitude.toLocationString()
        )
    )
    val shopList = res.items?.mapNotNull {
        with(NautilusShop) { it.convertForViewOrNull() }
    } ?: emptyList()
    // Each input ID takes the first matching shop, and IDs with no returned or convertible shop
    // are dropped. For example, IDs [3, 1, 7] with only shops 1 and 3 returned give [3, 1]. A
    // repeated ID yields the same shop twice.
    val orderedShopList = shopIdList.mapNotNull { sId ->
        // リクエストに含めた店舗IDで店舗を検索し（店舗返却結果が少ない場合などで nullになる）
        shopList.find { it.shopId == sId }
    }
    return orderedShopList
}
