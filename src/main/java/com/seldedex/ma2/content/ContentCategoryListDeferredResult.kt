/*
 * Builds a category-list request from the app and account values held on NautilusContent, sends it
 * through the shared API client, and converts each returned item into a ContentCategory.
 */
package com.seldedex.ma2.content

import com.seldedex.ma2.content.api.CategoryListRequest

/**
 * Asynchronous version of getContentCategoryList
 * Category list from CMS to differentiate a news content
 */
suspend fun contentCategoryListDeferredResult(): List<ContentCategory> {
    val client = NautilusContent.apiClient
    val request = CategoryListRequest(
        appVersion = NautilusContent.nautilusAppInfo.appVersion,
        appLocale = NautilusContent.nautilusAppInfo.appLocale,
        osVersion = NautilusContent.nautilusAppInfo.osVersion,
        shopAccountAppId = NautilusContent.shopAccountAppId,
        cId = NautilusContent.cId,
        pId = NautilusContent.pId
    )

    // A null items field yields an empty list instead of null.
    return client.getCategoryList(request).items?.map {
        NautilusContent.convert(it)
    } ?: listOf()
}
