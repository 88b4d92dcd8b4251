/*
 * Searches for shops on the server. The request combines the caller's filters with the app info,
 * account identifiers and last known location held in NautilusShop. It is sent through the shared
 * API client, and the response items are converted into view models.
 */
package com.seldedex.ma2.shop

import com.seldedex.ma2.format.ktx.toLocationString
import com.seldedex.ma2.shop.api.FindShopRequest
import com.seldedex.ma2.shop.view.ShopForView

internal suspend fun findShop(
    prefectureIdList: List<Int>?,
    businessIdList: List<Int>?,
    shopName: String?,
    municipalityIdList: List<Int>?,
    shopSearchTagIdList: List<List<Int>>?,
    shopIdList: List<Int>?,
    latitude: String?,
    longitude: String?,
    range: Int?,
    clientShopCodeList: List<String>?,
): List<ShopForView> {
    // When no location is known, null goes through toLocationString for both current coordinates.
    val latestLocation = NautilusShop.latestLocation
    val client = NautilusShop.apiClient
    // Each filter argument is passed through as given, so a null filter stays null in the request.
    val request = FindShopRequest(
        appVersion = NautilusShop.nautilusAppInfo.appVersion,
        appLocale = NautilusShop.nautilusAppInfo.appLocale,
        osVersion = NautilusShop.nautilusAppInfo.osVersion,
        shopAccountAppId = NautilusShop.shopAccountAppId,
        cId = NautilusShop.cId,
        pId = NautilusShop.pId,
        prefectureIdList = prefectureIdList,
        businessIdList = businessIdList,
        shopName = shopName,
        municipalityIdList = municipalityIdList,
        shopSearchTagIdList = shopSearchTagIdList,
        shopIdList = shopIdList,
        latitude = latitude,
        longitude = longitude,
        range = range,
        clientShopCodeList = clientShopCodeList,
        currentLatitude = latestLocation?.latitude.toLocationString(),
        currentLongitude = latestLocation?.longitude.toLocationString()
    )
    val response = client.findShop(request = request)
    // Items for which convertForViewOrNull returns null are dropped, and a null items field gives
    // an empty list rather than an error.
    return response.items?.mapNotNull { with(NautilusShop) { it.convertForViewOrNull() } } ?: emptyList()
}
