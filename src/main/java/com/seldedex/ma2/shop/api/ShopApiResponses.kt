package com.seldedex.ma2.shop.api

import com.squareup.moshi.Json

/**
 * APIレスポンス（地点周辺の店舗一覧取得）
 */
data class ShopListResponse(
    @Json(name = "items") val items: List<ShopDetailResponse>?,
)

/**
 * APIレスポンス（店舗検索）
 */
data class FindShopResponse(
    @Json(name = "items") val items: List<ShopDetailResponse>?,
)

/**
 * APIレスポンス（店舗検索タグ一覧取得）
 */
data class ShopSearchTagListResponse(
    @Json(name = "items") val items: List<ShopSearchTag>?,
)

/**
 * APIレスポンス（お気に入り店舗一覧取得）: the favourites in the requested order.
 */
data class FavoriteShopListResponse(
    @Json(name = "items") val items: List<FavoriteShopId>?,
)

/**
 * APIレスポンス（お気に入り店舗登録）
 */
data class SetFavoriteShopResponse(
    @Json(name = "date") val date: String?,
    @Json(name = "pid") val pId: String?,
)
