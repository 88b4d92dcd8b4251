package com.seldedex.ma2.shop.api

import com.squareup.moshi.Json

/**
 * An image of a shop: its URL and its place in the shop's image order.
 */
data class ShopApiShopImage(
    @Json(name = "image_path") val imagePath: String?,
    @Json(name = "sort_no") val sortNo: Int?,
)
