package com.seldedex.ma2.userinfo.api

import com.squareup.moshi.Json

/**
 * Body of the user info reads: the common request fields. The personal ID (pId) is sent as
 * advertisingId and the client ID (cId) as clientId.
 */
data class CommonUserInfoRequest(
    @Json(name = "a_app_version") val appVersion: String,
    @Json(name = "n_device_type") val deviceType: Int = 2,
    @Json(name = "a_app_locale") val appLocale: String,
    @Json(name = "a_os_version") val osVersion: String,
    @Json(name = "n_shop_account_app_id") val shopAccountAppId: Int,
    @Json(name = "a_cid") val clientId: String?,
    @Json(name = "a_pid") val advertisingId: String
)
