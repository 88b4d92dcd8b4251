package com.seldedex.ma2.content.api

import com.squareup.moshi.Json

/** The content lists (common, private, favourite shop): the contents of the page asked for. */
data class ContentListResponse(
    @Json(name = "items") val items: List<ContentApiCommonContentNormalResponse>? = null
)

/** The content counts. */
data class ContentCountResponse(
    @Json(name = "count") val count: Int
)

/** お気に入りコンテンツ一覧取得APIのレスポンス: the favourites, in the order they were added. */
data class FavoriteContentListResponse(
    @Json(name = "content_id_list") val contentIdList: List<FavoriteContentId>? = null
)

/** A favourite content and its [com.seldedex.ma2.content.ContentType] value. */
data class FavoriteContentId(
    @Json(name = "content_id") val contentId: Int,
    @Json(name = "content_type") val contentType: Int
)

/** カテゴリリスト取得APIのレスポンス */
data class CategoryListResponse(
    @Json(name = "items") val items: List<Category>? = null
)

/**
 * A content category. A top category is its own parent (parentCategoryId == categoryId) and has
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

/** An image of a content. */
data class ContentImage(
    @Json(name = "image_path") val imagePath: String?,
    @Json(name = "aspect_ratio") val aspectRatio: Float?,
    @Json(name = "sort_no") val sortNo: Int?
)

/** お気に入り追加・削除APIのレスポンス; only its arrival is used. */
data class SetFavoriteContentResponse(
    @Json(name = "date") val date: String? = null
)

/** アプリ閲覧ログ送信APIのレスポンス; only its arrival is used. */
data class SetContentViewLogResponse(
    @Json(name = "date") val date: String? = null
)
