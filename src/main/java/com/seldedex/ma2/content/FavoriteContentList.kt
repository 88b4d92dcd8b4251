/*
 * Fetches the user's favorite content list and passes it to a listener in favorite order. It first
 * requests the favorite ID list. It then splits the IDs by content type. For each type that has
 * IDs, it requests the matching common, private or favorite-shop contents one after another and
 * converts each item with NautilusContent.convert. Every request reuses the app version, locale,
 * OS version, shop account app ID, cId and pId held on NautilusContent, so those must be set
 * before this is called.
 */
package com.seldedex.ma2.content

import com.seldedex.ma2.content.api.CommonContentListRequest
import com.seldedex.ma2.content.api.FavoriteContentListRequest
import com.seldedex.ma2.content.api.PrivateContentListRequest
import com.seldedex.ma2.content.api.FavoriteShopContentListRequest

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

/**
 * お気に入り含むコンテンツ一覧取得
 *
 * @param responseListener 取得した[Content]リストを受け取るリスナー
 */
internal suspend fun CoroutineScope.fetchFavoriteContentList(
    responseListener: NautilusContent.ContentListResponseListener
) {
    // The whole fetch runs in an async child of the receiver scope and is awaited below, so the
    // listener gets a result only after every request returns; an exception thrown by a request
    // propagates through await and onSuccess is not called.
    val result = async {
        val apiClient = NautilusContent.apiClient
        val favoriteContentListRes = apiClient.getFavoriteContentList(
            request = FavoriteContentListRequest(
                appVersion = NautilusContent.nautilusAppInfo.appVersion,
                appLocale = NautilusContent.nautilusAppInfo.appLocale,
                osVersion = NautilusContent.nautilusAppInfo.osVersion,
                shopAccountAppId = NautilusContent.shopAccountAppId,
                cId = NautilusContent.cId,
                pId = NautilusContent.pId
            )
        )
        val contents = favoriteContentListRes.contentIdList
        // A null or empty ID list ends the work here: the listener receives an empty list and no
        // per-type request is sent.
        if (contents.isNullOrEmpty()) {
            emptyList<Content>()
        } else {
            // Each of the three entries is null when its type has no IDs or the response items are
            // null, and listOfNotNull drops those entries. The flattened results are then ordered
            // by the first position of their contentId in the favorite list, and items whose ID is
            // not found get -1 and are discarded. Example: favorites [7 private, 3 common, 9
            // common] give common [3, 9] then private [7], at positions 1, 2, 0, which sort to [7,
            // 3, 9].
            listOfNotNull(
                contents
                    .filter { it.contentType == ContentType.COMMON.typeValue }
                    .map { it.contentId }
                    .takeIf { it.isNotEmpty() }
                    ?.let { idList ->
                        apiClient.getCommonContentList(
                            request = CommonContentListRequest(
                                appVersion = NautilusContent.nautilusAppInfo.appVersion,
                                appLocale = NautilusContent.nautilusAppInfo.appLocale,
                                osVersion = NautilusContent.nautilusAppInfo.osVersion,
                                shopAccountAppId = NautilusContent.shopAccountAppId,
                                cId = NautilusContent.cId,
                                pId = NautilusContent.pId,
                                contentIds = idList
                            )
                        ).items?.map { NautilusContent.convert(it) }
                    },
                contents
                    .filter { it.contentType == ContentType.PRIVATE.typeValue }
                    .map { it.contentId }
                    .takeIf { it.isNotEmpty() }
                    ?.let { idList ->
                        apiClient.getPrivateContentList(
                            request = PrivateContentListRequest(
                                appVersion = NautilusContent.nautilusAppInfo.appVersion,
                                appLocale = NautilusContent.nautilusAppInfo.appLocale,
                                osVersion = NautilusContent.nautilusAppInfo.osVersion,
                                shopAccountAppId = NautilusContent.shopAccountAppId,
                                cId = NautilusContent.cId,
                                pId = NautilusContent.pId,
                                contentIds = idList
                            )
                        ).items?.map { NautilusContent.convert(it) }
                    },
                contents
                    .filter { it.contentType == ContentType.FAVORITE_SHOP.typeValue }
                    .map { it.contentId }
                    .takeIf { it.isNotEmpty() }
                    ?.let { idList ->
                        apiClient.getFavoriteShopContentList(
                            request = FavoriteShopContentListRequest(
                                appVersion = NautilusContent.nautilusAppInfo.appVersion,
                                appLocale = NautilusContent.nautilusAppInfo.appLocale,
                                osVersion = NautilusContent.nautilusAppInfo.osVersion,
                                shopAccountAppId = NautilusContent.shopAccountAppId,
                                cId = NautilusContent.cId,
                                pId = NautilusContent.pId,
                                contentIds = idList
                            )
                        ).items?.map { NautilusContent.convert(it) }
                    }
            )
                .asSequence().flatten()
                // お気に入りIDリスト内の位置で並べ替える
                .map { content -> content to contents.indexOfFirst { it.contentId == content.contentId } }
                .filter { it.second >= 0 }
                .sortedBy { it.second }
                .map { it.first }
                .toList()
        }
    }
    responseListener.onSuccess(result.await())
}
