/*
 * Requests the banners for one category using NautilusBanner's stored app and account values, and
 * converts each item into a Banner.
 */
package com.seldedex.ma2.banner

import com.seldedex.ma2.banner.api.BannerListRequest

/**
 * バナー一覧で表示するバナーのリストを取得
 *
 * @param bannerCategoryId 絞り込み対象のバナーカテゴリ
 */
internal suspend fun getBannerListBody(bannerCategoryId: Int?): List<Banner> {
    val response = NautilusBanner.apiClient.getBannerList(
        BannerListRequest(
            appVersion = NautilusBanner.nautilusAppInfo.appVersion,
            appLocale = NautilusBanner.nautilusAppInfo.appLocale,
            osVersion = NautilusBanner.nautilusAppInfo.osVersion,
            shopAccountAppId = NautilusBanner.shopAccountAppId,
            cId = NautilusBanner.cId,
            pId = NautilusBanner.pId,
            categoryId = bannerCategoryId ?: 0
        )
    )

    // A null items field gives an empty list.
    return response.items?.map {
        NautilusBanner.convert(it)
    } ?: emptyList()
}
