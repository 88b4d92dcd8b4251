/*
 * Holds the get_lottery_list answer: a wrapper and one entry per lottery. The entry fields match
 * Lottery's, but in JSON types: strings for the image path and datetimes, and an Int for the
 * lottery type.
 */
package com.seldedex.ma2.lottery.api

import com.squareup.moshi.Json

/**
 * items is nullable, so a missing key or a JSON null reads as null rather than as an empty list.
 */
internal data class GetLotteryListResponse(
    @Json(name = "items") val items: List<LotteryItemResponse>?
)

/**
 * One lottery of the list. Datetimes stay unparsed strings ("yyyy-MM-dd'T'HH:mm:ssXXX").
 */
internal data class LotteryItemResponse(
    @Json(name = "lottery_id") val lotteryId: Int,
    @Json(name = "lottery_title") val lotteryTitle: String?,
    @Json(name = "alias") val alias: String?,
    @Json(name = "image_path") val imagePath: String?,
    @Json(name = "image_aspect_ratio") val imageAspectRatio: Double?,
    @Json(name = "publish_start_datetime") val publishStartDatetime: String,
    @Json(name = "publish_end_datetime") val publishEndDatetime: String?,
    @Json(name = "lottery_type") val lotteryType: Int,
    @Json(name = "flg_repeat") val flgRepeat: Boolean,
    @Json(name = "flg_lottery_completed") val flgLotteryCompleted: Boolean
)
