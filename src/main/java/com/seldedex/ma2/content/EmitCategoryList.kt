/*
 * Requests the category list using this instance's app info and identifiers. It emits the single
 * response to the given collector, for example a CategoryListCollector.
 */
package com.seldedex.ma2.content

import com.seldedex.ma2.content.api.CategoryListRequest
import com.seldedex.ma2.content.api.CategoryListResponse
import kotlinx.coroutines.flow.FlowCollector

internal suspend fun NautilusContent.emitCategoryList(collector: FlowCollector<CategoryListResponse>) {
    // The request finishes before emit is called, so a request that throws emits nothing.
    collector.emit(
        NautilusContent.apiClient.getCategoryList(
            request = CategoryListRequest(
                appVersion = nautilusAppInfo.appVersion,
                appLocale = nautilusAppInfo.appLocale,
                osVersion = nautilusAppInfo.osVersion,
                shopAccountAppId = shopAccountAppId,
                cId = cId,
                pId = pId,
            )
        )
    )
}
