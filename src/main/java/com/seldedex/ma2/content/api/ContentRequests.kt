package com.seldedex.ma2.content.api

import com.seldedex.ma2.util.network.MaBaasApiRequestInterface
import com.squareup.moshi.Json

/** コンテンツカテゴリリスト取得のリクエスト: the common fields only. */
data class CategoryListRequest(
    @Json(name = "a_app_version") override val appVersion: String,
    @Json(name = "n_device_type") override val deviceType: Int = 2,
    @Json(name = "a_app_locale") override val appLocale: String,
    @Json(name = "a_os_version") override val osVersion: String,
    @Json(name = "n_shop_account_app_id") override val shopAccountAppId: Int,
    @Json(name = "a_cid") override val cId: String?,
    @Json(name = "a_pid") override val pId: String,
) : MaBaasApiRequestInterface

/** お気に入りコンテンツ一覧取得のリクエスト: the common fields only. */
data class FavoriteContentListRequest(
    @Json(name = "a_app_version") override val appVersion: String,
    @Json(name = "n_device_type") override val deviceType: Int = 2,
    @Json(name = "a_app_locale") override val appLocale: String,
    @Json(name = "a_os_version") override val osVersion: String,
    @Json(name = "n_shop_account_app_id") override val shopAccountAppId: Int,
    @Json(name = "a_cid") override val cId: String?,
    @Json(name = "a_pid") override val pId: String,
) : MaBaasApiRequestInterface

/**
 * お気に入り追加・削除のリクエスト. Both lists default to null, so a caller can pass only additions
 * or only deletions.
 */
data class SetFavoriteContentRequest(
    @Json(name = "a_app_version") override val appVersion: String,
    @Json(name = "n_device_type") override val deviceType: Int = 2,
    @Json(name = "a_app_locale") override val appLocale: String,
    @Json(name = "a_os_version") override val osVersion: String,
    @Json(name = "n_shop_account_app_id") override val shopAccountAppId: Int,
    @Json(name = "a_cid") override val cId: String?,
    @Json(name = "a_pid") override val pId: String,
    @Json(name = "arn_add_content_id_list") val addFavoriteContentIdList: List<Int>? = null,
    @Json(name = "arn_del_content_id_list") val removeFavoriteContentIdList: List<Int>? = null,
) : MaBaasApiRequestInterface

/** アプリ閲覧ログ送信のリクエスト: the view logs in one batch. */
data class SetContentViewLogRequest(
    @Json(name = "a_app_version") override val appVersion: String,
    @Json(name = "n_device_type") override val deviceType: Int = 2,
    @Json(name = "a_app_locale") override val appLocale: String,
    @Json(name = "a_os_version") override val osVersion: String,
    @Json(name = "n_shop_account_app_id") override val shopAccountAppId: Int,
    @Json(name = "a_cid") override val cId: String?,
    @Json(name = "a_pid") override val pId: String,
    @Json(name = "content_view_log_list") val contentViewLogList: List<ContentViewLog>,
) : MaBaasApiRequestInterface

/**
 * コンテンツ閲覧ログ
 *
 * @property viewType a [com.seldedex.ma2.content.view.ContentBrowseType] value
 */
data class ContentViewLog(
    @Json(name = "n_content_id") val contentId: Int,
    @Json(name = "a_view_datetime") val viewDateTime: String,
    @Json(name = "n_view_type") val viewType: Int,
    @Json(name = "a_lat") val latitude: String? = null,
    @Json(name = "a_lon") val longitude: String? = null,
)
