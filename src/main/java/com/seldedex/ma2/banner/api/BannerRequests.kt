package com.seldedex.ma2.banner.api

import com.seldedex.ma2.util.network.MaBaasApiRequestInterface
import com.squareup.moshi.Json

/** バナーカテゴリ一覧取得APIリクエスト */
data class CategoryListRequest(
    @Json(name = "a_app_version") override val appVersion: String,
    @Json(name = "n_device_type") override val deviceType: Int = 2,
    @Json(name = "a_app_locale") override val appLocale: String,
    @Json(name = "a_os_version") override val osVersion: String,
    @Json(name = "n_shop_account_app_id") override val shopAccountAppId: Int,
    @Json(name = "a_cid") override val cId: String?,
    @Json(name = "a_pid") override val pId: String
) : MaBaasApiRequestInterface

/** バナー一覧取得APIリクエスト: [categoryId] 0 asks for the banners of every category. */
data class BannerListRequest(
    @Json(name = "a_app_version") override val appVersion: String,
    @Json(name = "n_device_type") override val deviceType: Int = 2,
    @Json(name = "a_app_locale") override val appLocale: String,
    @Json(name = "a_os_version") override val osVersion: String,
    @Json(name = "n_shop_account_app_id") override val shopAccountAppId: Int,
    @Json(name = "a_cid") override val cId: String?,
    @Json(name = "a_pid") override val pId: String,
    @Json(name = "n_category_id") val categoryId: Int
) : MaBaasApiRequestInterface

/** バナーアクションログ送信APIリクエスト */
data class SetBannerActionLogRequest(
    @Json(name = "a_app_version") override val appVersion: String,
    @Json(name = "n_device_type") override val deviceType: Int = 2,
    @Json(name = "a_app_locale") override val appLocale: String,
    @Json(name = "a_os_version") override val osVersion: String,
    @Json(name = "n_shop_account_app_id") override val shopAccountAppId: Int,
    @Json(name = "a_cid") override val cId: String?,
    @Json(name = "a_pid") override val pId: String,
    @Json(name = "ara_banner_action_log") val bannerActionLogList: List<BannerActionLog>
) : MaBaasApiRequestInterface

/**
 * One banner shown or tapped: [actionType] is a BannerActionType value, [timestamp] when it
 * happened, and the place, if known.
 */
data class BannerActionLog(
    @Json(name = "n_banner_id") val bannerId: Int,
    @Json(name = "a_timestamp") val timestamp: String,
    @Json(name = "n_action_type") val actionType: Int,
    @Json(name = "a_latitude") val latitude: String?,
    @Json(name = "a_longitude") val longitude: String?
)
