package com.seldedex.ma2.notification.api

import com.squareup.moshi.Json

/**
 * 端末登録APIリクエスト
 *
 * The device is registered under [iDValue] of kind [iDKind] (see RegistrationTarget); [appToken]
 * is the push token, absent when only the target is registered.
 */
data class RegisterDeviceRequest(
    @Json(name = "a_app_version") override val appVersion: String,
    @Json(name = "n_device_type") override val deviceType: Int = 2,
    @Json(name = "a_app_locale") override val appLocale: String,
    @Json(name = "a_os_version") override val osVersion: String,
    @Json(name = "n_shop_account_app_id") override val shopAccountAppId: Int,
    @Json(name = "a_cid") override val cId: String?,
    @Json(name = "a_pid") override val pId: String,
    @Json(name = "a_stage") val baasStage: String,
    @Json(name = "n_api_version") override val apiVersion: Int = 2,
    @Json(name = "a_id_value") val iDValue: String,
    @Json(name = "n_id_kind") val iDKind: Int,
    @Json(name = "a_app_token") val appToken: String? = null
) : PushServiceApiCommonRequest {
    override val stage: String? get() = baasStage
}

/**
 * 端末登録APIレスポンス: the device id that the push service issued, if any.
 */
data class RegisterDeviceResponse(
    @Json(name = "date") val date: String,
    @Json(name = "device_id") val deviceId: String?
)
