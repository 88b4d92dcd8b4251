/*
 * Carries one content item in the form a list row or detail screen shows it. Every field is
 * nullable and defaults to null, so partly filled items can be built; headerTitle satisfies
 * NautilusRecyclerViewItem.
 */
package com.seldedex.ma2.content.view

import com.seldedex.ma2.content.ContentType
import com.seldedex.ma2.view.NautilusRecyclerViewItem

/**
 * As a data class, equals compares all constructor fields, including the mutable flagFavorite, so
 * toggling it makes two otherwise equal items differ.
 */
data class ContentForView(
    override val headerTitle: String? = null,
    val publishStartDatetimeText: String? = null,
    val contentId: Int? = null,
    val contentTitle: String? = null,
    val contentText: String? = null,
    val publishStartDatetime: String? = null,
    val publishEndDatetime: String? = null,
    val eventStartDatetime: String? = null,
    val eventEndDatetime: String? = null,
    val barcode: String? = null,
    val barcodeImagePath: String? = null,
    val categoryIds: List<Int>? = null,
    val sortNo: Int? = null,
    val searchWord: String? = null,
    val contentImageList: List<ContentImageForView>? = null,
    val contentType: ContentType? = null,
    /** お気に入りフラグ　true：お気に入り false:お気に入りされていない */
    var flagFavorite: Boolean? = null
): NautilusRecyclerViewItem
