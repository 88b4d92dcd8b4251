package com.seldedex.ma2.shop

import com.seldedex.ma2.format.ktx.toLocationString
import com.seldedex.ma2.shop.api.ShopListRequest
import com.seldedex.ma2.shop.view.ShopForView

/**
 * Internal function to be called by getShopList.
 * Fetches a list of pointer shops on coroutine scope.
 *
 * @param latitude is the latitude of target search location.
 *                 format example: "35.000000"
 * @param longitude is the longitude of target search location.
 *                  format example: "139.000000"
 * @param range is the search range.
 * @param limit is maximum number taken with a single call.
 * @param offset is a zero origin skipping count of shops.
 *
 * @return List<[ShopForView]>
 *
 * @see ShopForView
 */
@Suppress("ThrowsCount", "StringLiteralDuplication", "UseDataClass", "LongParameterList")
internal suspend fun NautilusShop.getShopListForView(
    latitude: String,
    longitude: String,
    range: Int,
    limit: Int?,
    offset: Int?
): List<ShopForView> {
    // The current position is sent as now_latitude/now_longitude, separately from the search
    // point. It is read once so both values match.
    val location = latestLocation
    val response = apiClient.getShopList(
        request = ShopListRequest(
            appVersion = nautilusAppInfo.appVersion,
            appLocale = nautilusAppInfo.appLocale,
            osVersion = nautilusAppInfo.osVersion,
            shopAccountAppId = shopAccountAppId,
            cId = cId,
            pId = pId,
            latitude = latitude,
            longitude = longitude,
            range = range,
            limit = limit,
            offset = offset,
            now_latitude = location?.latitude.toLocationString(),
            now_longitude = location?.longitude.toLocationString()
        )
    )
    // Shops that convertForViewOrNull rejects are dropped. A null items list yields an empty list,
    // so the result is never null. Example: 3 items with 1 rejected gives 2 shops.
    return response.items?.mapNotNull {
        it.convertForViewOrNull()
    } ?: listOf()
}
