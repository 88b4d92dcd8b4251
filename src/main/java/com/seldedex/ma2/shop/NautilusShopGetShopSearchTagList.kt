/*
 * Requests the shop search-tag list with the app info and account identifiers, then copies each
 * returned item into a ShopSearchTagForView in response order.
 */
package com.seldedex.ma2.shop

import com.seldedex.ma2.shop.api.ShopSearchTagListRequest
import com.seldedex.ma2.shop.view.ShopSearchTagForView

/**
 * Internal function to be called by getShopSearchTagList.
 * Fetches a list of search tag for shop on coroutine scope.
 *
 * @return List<[ShopSearchTagForView]>
 *
 * @see ShopSearchTagForView
 */
@Suppress("StringLiteralDuplication", "UseDataClass")
internal suspend fun NautilusShop.getShopSearchTagListForView(): List<ShopSearchTagForView> {
    val response = apiClient.getShopSearchTagList(
        request = ShopSearchTagListRequest(
            appVersion = nautilusAppInfo.appVersion,
            appLocale = nautilusAppInfo.appLocale,
            osVersion = nautilusAppInfo.osVersion,
            shopAccountAppId = shopAccountAppId,
            cId = cId,
            pId = pId
        )
    )

    val responseList = mutableListOf<ShopSearchTagForView>()
    // When items is null the loop is skipped, so the caller receives an empty list rather than
    // null.
    response.items?.forEach {
        // The arguments are passed by position, so they must match the ShopSearchTagForView
        // constructor order.
        responseList.add(
            ShopSearchTagForView(
                it.hierarchy,
                it.parentTagId,
                it.tagId,
                it.tagName,
                it.sortNo,
                it.alias,
                it.imagePath
            )
        )
    }

    // The mutable list is returned typed as a read-only List.
    return responseList
}
