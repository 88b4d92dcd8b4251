package com.seldedex.ma2.shop.api

import com.squareup.moshi.Json

/**
 * A link of a shop to an outside page, with its label and its place in the link order.
 */
data class ShopExternalLink(
    @Json(name = "url") val url: String?,
    @Json(name = "link_text") val linkText: String?,
    @Json(name = "sort_no") val sortNo: Int?,
)
