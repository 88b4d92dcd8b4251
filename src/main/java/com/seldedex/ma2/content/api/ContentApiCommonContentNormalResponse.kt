/*
 * Describes one content item as Moshi reads it from JSON, binding each property to the snake_case
 * key in its @Json annotation. Publication and event dates, barcode data, categories, images, sort
 * position, type and a favorite flag arrive together in one immutable record.
 */
package com.seldedex.ma2.content.api

import com.squareup.moshi.Json

/**
 * Only contentId, contentManageTitle, contentText and publishStartDatetime are non-null, so
 * Moshi's Kotlin adapters fail with JsonDataException when one is absent or null. Datetimes stay
 * raw strings here and are not parsed.
 */
data class ContentApiCommonContentNormalResponse(
        @Json(name = "content_id")
        val contentId: Int,
        @Json(name = "content_manage_title")
        val contentManageTitle: String,
        @Json(name = "content_title")
        val contentTitle: String?,
        @Json(name = "content_text")
        val contentText: String,
        @Json(name = "publish_start_datetime")
        val publishStartDatetime: String,
        @Json(name = "publish_end_datetime")
        val publishEndDatetime: String?,
        @Json(name = "event_start_datetime")
        val eventStartDatetime: String?,
        @Json(name = "event_end_datetime")
        val eventEndDatetime: String?,
        @Json(name = "barcode")
        val barcode: String?,
        @Json(name = "barcode_image_path")
        val barcodeImagePath: String?,
        @Json(name = "category_ids")
        val categoryIds: List<Int>?,
        @Json(name = "sort_no")
        val sortNo: Int?,
        @Json(name = "searchword")
        val searchWord: String?,
        @Json(name = "content_image_list")
        val contentImageList: List<ContentImage>?,
        @Json(name = "content_type")
        val contentType: Int?,
        @Json(name = "flg_favorite")
        val flagFavorite: Boolean?
)
