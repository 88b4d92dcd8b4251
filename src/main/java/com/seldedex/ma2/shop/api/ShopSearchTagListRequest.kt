package com.seldedex.ma2.shop.api

import com.squareup.moshi.Json

/**
 * APIリクエストボディ（店舗検索タグ一覧取得）
 */
data class ShopSearchTagListRequest(
    @Json(name = "a_app_version") override val appVersion: String,
    @Json(name = "n_device_type") override val deviceType: Int = 2,
    @Json(name = "a_app_locale") override val appLocale: String,
    @Json(name = "a_os_version") override val osVersion: String,
    @Json(name = "n_shop_account_app_id") override val shopAccountAppId: Int,
    @Json(name = "a_cid") override val cId: String?,
    @Json(name = "a_pid") override val pId: String,
) : ShopApiCommonRequest
