package com.seldedex.ma2.banner.api

import com.squareup.moshi.Json

/** バナーカテゴリ一覧取得APIのレスポンス */
data class CategoryListResponse(
    @Json(name = "items") val items: List<Category>? = null
)

/** バナー一覧取得APIのレスポンス */
data class BannerListResponse(
    @Json(name = "items") val items: List<BannerApiCommonBannerNormalResponse>? = null
)

/** バナーアクションログ送信APIのレスポンス; only its arrival is used. */
data class SetBannerActionLogResponse(
    @Json(name = "date") val date: String? = null
)
