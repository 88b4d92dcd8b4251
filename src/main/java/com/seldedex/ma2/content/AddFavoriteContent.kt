/*
 * Registers the given content IDs as favorites. It sends one favorite-setting request built from
 * the app info and identifiers held on NautilusContent, and returns the API's response.
 */
package com.seldedex.ma2.content

import com.seldedex.ma2.content.api.SetFavoriteContentRequest
import com.seldedex.ma2.content.api.SetFavoriteContentResponse

/**
 * お気に入り登録.
 *
 * @param contentIdList 登録対象のコンテンツIDリスト
 * @return 設定結果
 */
suspend fun addFavoriteContent(contentIdList: List<Int>): SetFavoriteContentResponse {
    // Only addFavoriteContentIdList is passed, so the remove list is left unset;
    // deleteFavoriteContent uses the same endpoint with the opposite list.
    return NautilusContent.apiClient.setFavoriteContent(
        request = SetFavoriteContentRequest(
            appVersion = NautilusContent.nautilusAppInfo.appVersion,
            appLocale = NautilusContent.nautilusAppInfo.appLocale,
            osVersion = NautilusContent.nautilusAppInfo.osVersion,
            shopAccountAppId = NautilusContent.shopAccountAppId,
            cId = NautilusContent.cId,
            pId = NautilusContent.pId,
            addFavoriteContentIdList = contentIdList
        )
    )
}
