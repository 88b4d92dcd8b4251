/*
 * Builds a shop-detail request from the app info, the account identifiers and the last known
 * device location, then sends it through the API client and copies the response into a
 * ShopForView. Most fields pass through unchanged. The shop coordinates are combined into a
 * LatLng, and the image and external-link lists are converted element by element, so the response
 * order is kept.
 */
package com.seldedex.ma2.shop

import com.google.android.gms.maps.model.LatLng
import com.seldedex.ma2.format.ktx.toLocationString
import com.seldedex.ma2.shop.api.ShopDetailRequest
import com.seldedex.ma2.shop.view.ShopExternalLinkForView
import com.seldedex.ma2.shop.view.ShopForView
import com.seldedex.ma2.shop.view.ShopImageForView

/**
 * Internal function to be called by getShopDetail.
 * Fetches shop detail on coroutine scope.
 *
 * @param shopId is the shop ID.
 * @param shopCode is the shop code defined by client.
 *
 * @return [ShopForView].
 *
 * @see ShopForView
 */
@Suppress("StringLiteralDuplication", "ThrowsCount", "UseDataClass")
internal suspend fun NautilusShop.getShopDetailForView(shopId: Int?, shopCode: String?): ShopForView {
    // latestLocation is read once into a local, so the latitude and longitude sent below come from
    // the same Location; when it is null, toLocationString receives null for both.
    val location = latestLocation
    // The call suspends until the client returns, and nothing here catches its failures, so any
    // exception from the request propagates to the caller.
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

    return ShopForView(
        shopId = response.shopId,
        shopType = response.shopType,
        shopName = response.shopName,
        openTime = response.openTime,
        holiday = response.holiday,
        publishStartDatetime = response.publishStartDatetime,
        publishEndDatetime = response.publishEndDatetime,
        averageBudget1 = response.averageBudget1,
        averageBudget2 = response.averageBudget2,
        averageBudgetDisplay = response.averageBudgetDisplay,
        shopAppeal = response.shopAppeal,
        copy = response.copy,
        address = response.address,
        tel = response.tel,
        businessId = response.businessId,
        businessName = response.businessName,
        shopLatLng = LatLng(
            response.shopLatitude.toDouble(),
            response.shopLongitude.toDouble()
        ),
        shopImageList = response.shopImageList?.map {
            // The arguments are passed by position, so they must follow the ShopImageForView
            // constructor's parameter order: path first, then sortNo.
            ShopImageForView(
                it.imagePath,
                it.sortNo
            )
        },
        clientShopCode = response.clientShopCode,
        shopExternalLinkList = response.shopExternalLinkList?.map {
            // A null link list stays null, and sortNo is not applied here.
            ShopExternalLinkForView(
                linkText = it.linkText,
                url = it.url,
                sortNo = it.sortNo
            )
        },
        mobileAccess = response.mobileAccess,
        emergencyNotification = response.emergencyNotification,
        distance = response.distance,
        shopSearchTagIdList = response.shopSearchTagIdList,
        flagFavorite = response.flagFavorite,
    )
}
