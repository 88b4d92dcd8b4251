/*
 * Fetches the shop search tag list from the API, building the request from the app info and
 * identifiers held on NautilusShop, and converts each returned item into a ShopSearchTag.
 */
package com.seldedex.ma2.shop

import com.seldedex.ma2.shop.api.ShopSearchTagListRequest

internal class NautilusShopGetShopSearchTagListDeferredResult {

    suspend operator fun invoke(): List<ShopSearchTag> {
        val response = NautilusShop.apiClient.getShopSearchTagList(
            request = ShopSearchTagListRequest(
                appVersion = NautilusShop.nautilusAppInfo.appVersion,
                appLocale = NautilusShop.nautilusAppInfo.appLocale,
                osVersion = NautilusShop.nautilusAppInfo.osVersion,
                shopAccountAppId = NautilusShop.shopAccountAppId,
                cId = NautilusShop.cId,
                pId = NautilusShop.pId
            )
        )
        // A null items list gives an empty list, never null.
        return response.items?.map { with(NautilusShop) { it.convert() } }.orEmpty()
    }
}
