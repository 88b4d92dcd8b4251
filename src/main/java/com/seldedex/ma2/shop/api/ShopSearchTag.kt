package com.seldedex.ma2.shop.api

import com.squareup.moshi.Json

/**
 * A tag of the search tag master. A root tag (a category) has tagId == parentTagId; its children
 * name it as their parentTagId.
 */
data class ShopSearchTag(
    @Json(name = "hierarchy") val hierarchy: Int,
    @Json(name = "tag_id") val tagId: Int,
    @Json(name = "parent_tag_id") val parentTagId: Int,
    @Json(name = "tag_name") val tagName: String,
    @Json(name = "sort_no") val sortNo: Int,
    @Json(name = "alias") val alias: String,
    @Json(name = "image_path") val imagePath: String?,
)
