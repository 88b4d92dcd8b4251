/*
 * Moshi body of the token registration, holding the common MaBaas fields under their JSON keys;
 * deviceType and apiVersion default to 2 unless a caller passes others.
 */
package com.seldedex.ma2.notification.api

import com.squareup.moshi.Json

/**
 * トークン登録APIリクエスト: links the push token [appToken] to the registered device [deviceId].
 */
data class RegisterTokenRequest(
    @Json(name = "a_app_version") override val appVersion: String,
    @Json(name = "n_device_type") override val deviceType: Int = 2,
    @Json(name = "a_app_locale") override val appLocale: String,
    @Json(name = "a_os_version") override val osVersion: String,
    @Json(name = "n_shop_account_app_id") override val shopAccountAppId: Int,
    @Json(name = "a_cid") override val cId: String?,
    @Json(name = "a_pid") override val pId: String,
    @Json(name = "a_stage") val baasStage: String,
    @Json(name = "n_api_version") override val apiVersion: Int = 2,
    @Json(name = "a_app_token") val appToken: String,
    @Json(name = "a_device_id") val deviceId: String
) : PushServiceApiCommonRequest {
    /**
     * Exposes the non-null baasStage through the interface's nullable stage, so this request
     * always reports a stage.
     */
    override val stage: String? get() = baasStage
}

/**
 * トークン登録APIレスポンス
 */
data class RegisterTokenResponse(
    @Json(name = "date") val date: String,
    @Json(name = "device_id") val deviceId: String?
)
