/*
 * Emits one category list response into a flow, fetched through the shared NautilusBanner API
 * client with a request built from the given banner's app info and account identifiers.
 */
package com.seldedex.ma2.banner

import com.seldedex.ma2.banner.api.CategoryListRequest
import com.seldedex.ma2.banner.api.CategoryListResponse
import kotlinx.coroutines.flow.FlowCollector

internal suspend inline fun FlowCollector<CategoryListResponse>.getBannerCategoryListBody(
    banner: NautilusBanner
) {
    // Emits exactly once; an exception from getCategoryList is not caught here and propagates to
    // the flow's collector.
    emit(
        value = NautilusBanner.apiClient.getCategoryList(
            requestObj = CategoryListRequest(
                banner.nautilusAppInfo.appVersion,
                appLocale = banner.nautilusAppInfo.appLocale,
                osVersion = banner.nautilusAppInfo.osVersion,
                shopAccountAppId = banner.shopAccountAppId,
                cId = banner.cId,
                pId = banner.pId
            )
        )
    )
}
