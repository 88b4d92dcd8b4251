package com.seldedex.ma2.shop.api

import com.squareup.moshi.Json

/**
 * APIリクエストボディ（店舗詳細取得）
 *
 * The shop is named by shopId or by the client's shop code.
 */
@Suppress("ConstructorParameterNaming")
data class ShopDetailRequest(
    @Json(name = "a_app_version") override val appVersion: String,
    @Json(name = "n_device_type") override val deviceType: Int = 2,
    @Json(name = "a_app_locale") override val appLocale: String,
    @Json(name = "a_os_version") override val osVersion: String,
    @Json(name = "n_shop_account_app_id") override val shopAccountAppId: Int,
    @Json(name = "a_cid") override val cId: String?,
    @Json(name = "a_pid") override val pId: String,

    @Json(name = "n_shop_id") val shopId: Int? = null,
    @Json(name = "a_client_shop_cd") val shopCode: String? = null,
    @Json(name = "a_current_lat") val now_latitude: String? = null,
    @Json(name = "a_current_lon") val now_longitude: String? = null,
) : ShopApiCommonRequest
