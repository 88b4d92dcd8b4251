/*
 * Fetches one category's banners with the same request fields as the other banner calls. The async
 * wrapper lets several categories load in parallel within one scope, each awaited through its own
 * Deferred.
 */
package com.seldedex.ma2.banner

import com.seldedex.ma2.banner.api.BannerListRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async

/**
 * 渡されたカテゴリIDに対応するバナーのリストを取得
 *
 * @param categoryId カテゴリID
 *
 * @return バナーのリスト
 */
suspend fun fetchBannersForCategory(categoryId: Int): List<Banner> {
    val bannerListResponse = NautilusBanner.apiClient.getBannerList(
        BannerListRequest(
            appVersion = NautilusBanner.nautilusAppInfo.appVersion,
            appLocale = NautilusBanner.nautilusAppInfo.appLocale,
            osVersion = NautilusBanner.nautilusAppInfo.osVersion,
            shopAccountAppId = NautilusBanner.shopAccountAppId,
            cId = NautilusBanner.cId,
            pId = NautilusBanner.pId,
            categoryId = categoryId
        )
    )
    // A null items field gives an empty list.
    return bannerListResponse.items?.map { NautilusBanner.convert(it) } ?: emptyList()
}

/**
 * Starts [fetchBannersForCategory] in this scope.
 */
internal fun CoroutineScope.deferredGetBannerList(categoryId: Int): Deferred<List<Banner>> =
    async { fetchBannersForCategory(categoryId) }
