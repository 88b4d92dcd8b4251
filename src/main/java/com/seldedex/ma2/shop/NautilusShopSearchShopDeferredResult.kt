/*
 * Searches shops on the API with optional filters (prefectures, name, tag groups, shop IDs, a
 * search point with range, client shop codes) plus the device's latest known location, then
 * converts each result to a Shop. The shared app info, identifiers and latestLocation on
 * NautilusShop are read only when invoke runs, not when the object is built.
 */
package com.seldedex.ma2.shop

import android.location.Location

import com.seldedex.ma2.format.ktx.toLocationString
import com.seldedex.ma2.shop.api.FindShopRequest
import com.seldedex.ma2.util.geo.NautilusPrefectureCode

internal class NautilusShopSearchShopDeferredResult(
    private val prefectureList: List<NautilusPrefectureCode>?,
    private val shopName: String?,
    private val shopSearchTagList: List<List<ShopSearchTag>>?,
    private val shopIdList: List<Int>?,
    private val location: Location?,
    private val range: Int?,
    private val clientShopCdList: List<String>?
) {

    suspend operator fun invoke(): List<Shop> {
        // Read once into a local so both current coordinates come from the same location value.
        val latestLocation = NautilusShop.latestLocation

        // Null filters are sent as null, and tag groups keep their nesting, so [[a,b],[c]] becomes
        // [[a.tagId,b.tagId],[c.tagId]]. A null items list in the response gives an empty list.
        val response = NautilusShop.apiClient.findShop(
            request = FindShopRequest(
                appVersion = NautilusShop.nautilusAppInfo.appVersion,
                appLocale = NautilusShop.nautilusAppInfo.appLocale,
                osVersion = NautilusShop.nautilusAppInfo.osVersion,
                shopAccountAppId = NautilusShop.shopAccountAppId,
                cId = NautilusShop.cId,
                pId = NautilusShop.pId,
                prefectureIdList = prefectureList?.map { it.prefectureCode },
                shopName = shopName,
                shopSearchTagIdList = shopSearchTagList?.map { it.map { it.tagId } },
                shopIdList = shopIdList,
                latitude = location?.latitude.toLocationString(),
                longitude = location?.longitude.toLocationString(),
                range = range,
                clientShopCodeList = clientShopCdList,
                currentLatitude = latestLocation?.latitude.toLocationString(),
                currentLongitude = latestLocation?.longitude.toLocationString()
            )
        )
        // Shops that cannot be converted are skipped
        return response.items?.mapNotNull { with(NautilusShop) { it.convert() } }.orEmpty()
    }

}
