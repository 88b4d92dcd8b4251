package com.seldedex.ma2.shop.api

import com.squareup.moshi.Json

/**
 * A favourite of the member, named by shop id or by the client's shop code.
 */
data class FavoriteShopId(
    @Json(name = "shop_id") val shopId: Int?,
    @Json(name = "client_shop_cd") val clientShopCode: String?,
)
