package com.seldedex.ma2.banner.api

import com.squareup.moshi.Json

/**
 * A banner category. A top category is its own parent (parentCategoryId == categoryId) and has
 * hierarchy 1.
 */
data class Category(
    @Json(name = "category_id") val categoryId: Int,
    @Json(name = "parent_category_id") val parentCategoryId: Int,
    @Json(name = "hierarchy") val hierarchy: Int,
    @Json(name = "category_name") val categoryName: String,
    @Json(name = "sort_no") val sortNo: Int,
    @Json(name = "alias") val alias: String
)
