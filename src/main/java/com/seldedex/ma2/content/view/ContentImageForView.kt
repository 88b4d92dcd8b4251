/*
 * One image of a content item, with optional path, aspect ratio and sort order.
 */
package com.seldedex.ma2.content.view

data class ContentImageForView(
    val imagePath: String? = null,
    val aspectRatio: Float? = null,
    val sortNo: Int? = null
)
