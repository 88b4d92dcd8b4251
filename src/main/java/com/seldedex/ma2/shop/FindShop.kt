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
    // When no location is known, null goes through toLocationString for both latInMa and lonInMa.
    val latestLocation = NautilusShop.latestLocation
    val client = NautilusShop.apiClient
    // App info and account ids come from NautilusShop, and null filters are passed through
    // unchanged.
    val request = FindShopRequest(
        appVersion = NautilusShop.nautilusAppInfo.appVersion,
        appLocale = NautilusShop.nautilusAppInfo.appLocale,
        os = NautilusShop.nautilusAppInfo.osVersion,
        shopAppId = NautilusShop.shopAccountAppId,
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
        clientShopCode = clientShopCodeList,
        latInMa = latestLocation?.latitude.toLocationString(),
        lonInMa = latestLocation?.longitude.toLocationString()
    )
    val response = client.findShop(findShopRequest = request)
    // Items the converter rejects are dropped, and null items yield an empty list.
    return response.items?.mapNotNull { NautilusShop.convertForViewOrNull(it) } ?: emptyList()
}
