package com.seldedex.ma2.shop

import android.location.Location
import com.seldedex.ma2.format.ktx.toLocationString
import com.seldedex.ma2.shop.api.ShopListRequest

/**
 * Internal function to be called by getShopList.
 * Fetches a list of pointer shops.
 *
 * @param location is the target of search location.
 * @param range is the search range.
 * @param limit is maximum number taken with a single call.
 * @param offset is a zero origin skipping count of shops.
 *
 * @return List<[Shop]>
 */
@Suppress("ThrowsCount", "StringLiteralDuplication", "UseDataClass", "LongParameterList")
internal suspend fun NautilusShop.getShopListDeferredResult(
    location: Location,
    range: Int,
    limit: Int?,
    offset: Int?,
    latestLocation: Location?
): List<Shop> {
    // The search point comes from location. now_ coordinates come from the latestLocation
    // parameter, which shadows the NautilusShop property of the same name.
    val response = apiClient.getShopList(
        request = ShopListRequest(
            appVersion = nautilusAppInfo.appVersion,
            appLocale = nautilusAppInfo.appLocale,
            osVersion = nautilusAppInfo.osVersion,
            shopAccountAppId = shopAccountAppId,
            cId = cId,
            pId = pId,
            latitude = location.latitude.toLocationString(),
            longitude = location.longitude.toLocationString(),
            range = range,
            limit = limit,
            offset = offset,
            now_latitude = latestLocation?.latitude.toLocationString(),
            now_longitude = latestLocation?.longitude.toLocationString()
        )
    )

    // Null results from convert are dropped, and a null items list yields an empty list instead of
    // null.
    return response.items?.mapNotNull {
        it.convert()
    } ?: listOf()
}
