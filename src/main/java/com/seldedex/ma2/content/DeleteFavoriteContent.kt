/*
 * Removes the given content IDs from favorites. It sends one favorite-setting request built from
 * the app info and identifiers held on NautilusContent, and returns the API's response.
 */
package com.seldedex.ma2.content

import com.seldedex.ma2.content.api.SetFavoriteContentRequest
import com.seldedex.ma2.content.api.SetFavoriteContentResponse

/**
 * お気に入り登録解除.
 *
 * @param contentIdList 解除対象のコンテンツIDリスト
 * @return 設定結果
 */
suspend fun deleteFavoriteContent(contentIdList: List<Int>): SetFavoriteContentResponse {
    // Only removeFavoriteContentIdList is passed, so the add list is left unset;
    // addFavoriteContent uses the same endpoint with the opposite list.
    return NautilusContent.apiClient.setFavoriteContent(
        request = SetFavoriteContentRequest(
            appVersion = NautilusContent.nautilusAppInfo.appVersion,
            appLocale = NautilusContent.nautilusAppInfo.appLocale,
            osVersion = NautilusContent.nautilusAppInfo.osVersion,
            shopAccountAppId = NautilusContent.shopAccountAppId,
            cId = NautilusContent.cId,
            pId = NautilusContent.pId,
            removeFavoriteContentIdList = contentIdList
        )
    )
}
