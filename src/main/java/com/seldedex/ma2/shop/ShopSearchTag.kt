package com.seldedex.ma2.shop

import android.net.Uri

/**
 * A search tag as the library hands it to the app. A root tag (a category) has
 * tagId == parentTagId. imagePath is Uri.EMPTY when the tag has no image.
 */
data class ShopSearchTag(
    val hierarchy: Int,
    val tagId: Int,
    val parentTagId: Int,
    val tagName: String,
    val sortNo: Int,
    val alias: String,
    val imagePath: Uri,
)
