/*
 * Sends one request that both adds and removes favorite content IDs, stamped with the app info and
 * identifiers held by NautilusContent, and drops the response.
 */
package com.seldedex.ma2.content

import com.seldedex.ma2.content.api.SetFavoriteContentRequest

/**
 * お気に入り更新のリクエストを送信する
 */
internal suspend fun updateFavoriteRequest(
    addFavoriteContentIdList: List<Int>,
    removeFavoriteContentIdList: List<Int>,
) {
    // Neither list is checked here for overlap, duplicates or emptiness.
    val request =
        SetFavoriteContentRequest(
            appVersion = NautilusContent.nautilusAppInfo.appVersion,
            appLocale = NautilusContent.nautilusAppInfo.appLocale,
            osVersion = NautilusContent.nautilusAppInfo.osVersion,
            shopAccountAppId = NautilusContent.shopAccountAppId,
            cId = NautilusContent.cId,
            pId = NautilusContent.pId,
            addFavoriteContentIdList = addFavoriteContentIdList,
            removeFavoriteContentIdList = removeFavoriteContentIdList,
        )
    NautilusContent.apiClient.setFavoriteContent(request)
}
