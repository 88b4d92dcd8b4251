/*
 * Builds a favorite-shop content count request from the shared app info and IDs on
 * NautilusContent, sends it, and returns the count from the response.
 */
package com.seldedex.ma2.content

import com.seldedex.ma2.content.api.FavoriteShopContentCountRequest
import com.seldedex.ma2.core.datetime.NautilusZonedDateTime

/**
 * お気に入りお店コンテンツ件数取得処理
 *
 * @param checkDateTime 最終受信日時
 * @return 取得した件数
 */
internal suspend fun favoriteShopContentCount(checkDateTime: NautilusZonedDateTime?): Int {
    // When checkDateTime is null, the safe call leaves the request's checkDateTime null.
    val request = FavoriteShopContentCountRequest(
        appVersion = NautilusContent.nautilusAppInfo.appVersion,
        appLocale = NautilusContent.nautilusAppInfo.appLocale,
        osVersion = NautilusContent.nautilusAppInfo.osVersion,
        shopAccountAppId = NautilusContent.shopAccountAppId,
        cId = NautilusContent.cId,
        pId = NautilusContent.pId,
        checkDateTime = checkDateTime?.dateTimeString
    )
    return NautilusContent.apiClient.getFavoriteShopContentCount(request = request).count
}
