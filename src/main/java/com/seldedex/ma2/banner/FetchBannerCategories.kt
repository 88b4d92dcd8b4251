/*
 * Loads the banner categories using the app and account values stored in NautilusBanner. The
 * Deferred wrapper starts the fetch concurrently in a caller's scope, and awaiting it returns the
 * list or rethrows the failure.
 */
package com.seldedex.ma2.banner

import com.seldedex.ma2.banner.api.CategoryListRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async

/**
 * バナー一覧で表示するバナーのカテゴリ一覧を取得
 *
 * @return バナーカテゴリのリスト
 */
suspend fun fetchBannerCategories(): List<BannerCategory> {
    val categoryListResponse = NautilusBanner.apiClient.getCategoryList(
        CategoryListRequest(
            appVersion = NautilusBanner.nautilusAppInfo.appVersion,
            appLocale = NautilusBanner.nautilusAppInfo.appLocale,
            osVersion = NautilusBanner.nautilusAppInfo.osVersion,
            shopAccountAppId = NautilusBanner.shopAccountAppId,
            cId = NautilusBanner.cId,
            pId = NautilusBanner.pId
        )
    )

    // A null items field gives an empty list, never null.
    return categoryListResponse.items?.map { NautilusBanner.convert(it) } ?: emptyList()
}

/**
 * Starts [fetchBannerCategories] in this scope.
 */
internal fun CoroutineScope.deferredGetBannerCategoryList(): Deferred<List<BannerCategory>> =
    async { fetchBannerCategories() }
