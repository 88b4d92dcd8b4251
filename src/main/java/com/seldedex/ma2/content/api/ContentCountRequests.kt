package com.seldedex.ma2.content.api

import com.seldedex.ma2.util.network.MaBaasApiRequestInterface
import com.squareup.moshi.Json

/**
 * コンテンツ件数取得のリクエスト: the contents published since [lastReferenceDatetime] (all when
 * null) are counted.
 */
data class CommonContentCountRequest(
    @Json(name = "a_app_version") override val appVersion: String,
    @Json(name = "n_device_type") override val deviceType: Int = 2,
    @Json(name = "a_app_locale") override val appLocale: String,
    @Json(name = "a_os_version") override val osVersion: String,
    @Json(name = "n_shop_account_app_id") override val shopAccountAppId: Int,
    @Json(name = "a_cid") override val cId: String?,
    @Json(name = "a_pid") override val pId: String,
    @Json(name = "a_last_check_datetime") val lastReferenceDatetime: String? = null,
) : MaBaasApiRequestInterface

/** パーソナルコンテンツ件数取得のリクエスト */
data class PrivateContentCountRequest(
    @Json(name = "a_app_version") override val appVersion: String,
    @Json(name = "n_device_type") override val deviceType: Int = 2,
    @Json(name = "a_app_locale") override val appLocale: String,
    @Json(name = "a_os_version") override val osVersion: String,
    @Json(name = "n_shop_account_app_id") override val shopAccountAppId: Int,
    @Json(name = "a_cid") override val cId: String?,
    @Json(name = "a_pid") override val pId: String,
    @Json(name = "a_last_check_datetime") val checkDatetime: String? = null,
) : MaBaasApiRequestInterface

/** お気に入り店舗別コンテンツ件数取得のリクエスト */
data class FavoriteShopContentCountRequest(
    @Json(name = "a_app_version") override val appVersion: String,
    @Json(name = "n_device_type") override val deviceType: Int = 2,
    @Json(name = "a_app_locale") override val appLocale: String,
    @Json(name = "a_os_version") override val osVersion: String,
    @Json(name = "n_shop_account_app_id") override val shopAccountAppId: Int,
    @Json(name = "a_cid") override val cId: String?,
    @Json(name = "a_pid") override val pId: String,
    @Json(name = "a_last_check_datetime") val checkDateTime: String? = null,
) : MaBaasApiRequestInterface
