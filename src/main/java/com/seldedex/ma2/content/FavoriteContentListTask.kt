/*
 * Gets the user's favorite content IDs with a request built from the shared app and account values
 * on NautilusContent. It then loads those items for display with the given offset and limit.
 */
package com.seldedex.ma2.content

import com.seldedex.ma2.content.api.FavoriteContentListRequest
import com.seldedex.ma2.content.view.ContentForView

internal class FavoriteContentListTask(private val offset: Int?, private val limit: Int?) {
    suspend operator fun invoke(): List<ContentForView> {
        val request = FavoriteContentListRequest(
            appVersion = NautilusContent.nautilusAppInfo.appVersion,
            appLocale = NautilusContent.nautilusAppInfo.appLocale,
            osVersion = NautilusContent.nautilusAppInfo.osVersion,
            shopAccountAppId = NautilusContent.shopAccountAppId,
            cId = NautilusContent.cId,
            pId = NautilusContent.pId
        )
        // A missing ID list, or a null result from the view lookup, gives an empty list instead of
        // null.
        val favoriteContentIdList = NautilusContent.apiClient.getFavoriteContentList(request)
            .contentIdList ?: return emptyList()
        return NautilusContent.getContentListForView(
            offset = offset, limit = limit, contentIdList = favoriteContentIdList.map { it.contentId }
        ) ?: emptyList()
    }
}
