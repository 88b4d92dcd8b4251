package com.seldedex.ma2.shop

import com.seldedex.ma2.format.ktx.toLocationString
import com.seldedex.ma2.shop.api.ShopDetailRequest

/**
 * Internal function to be called by getShopDetail.
 * Fetches shop detail.
 *
 * @param shopId is the shop ID.
 * @param shopCode is the shop code defined by client.
 *
 * @return [Shop].
 */
@Suppress("StringLiteralDuplication", "ThrowsCount", "UseDataClass")
internal suspend fun NautilusShop.getShopDetailDeferredResult(shopId: Int?, shopCode: String?): Shop? {
    // Read latestLocation once so latitude and longitude come from the same fix. It may be null
    // when no location is known.
    val location = latestLocation
    val response = apiClient.getShopDetail(
        request = ShopDetailRequest(
            appVersion = nautilusAppInfo.appVersion,
            appLocale = nautilusAppInfo.appLocale,
            osVersion = nautilusAppInfo.osVersion,
            shopAccountAppId = shopAccountAppId,
            cId = cId,
            pId = pId,
            shopId = shopId,
            shopCode = shopCode,
            now_latitude = location?.latitude.toLocationString(),
            now_longitude = location?.longitude.toLocationString()
        )
    )

    // Any exception from the request propagates to the caller. Only a successful response reaches
    // convert.
    return response.convert()
}
