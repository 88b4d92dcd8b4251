/*
 * Moshi body of the target-key registration, with each field named after the API's JSON key;
 * deviceType and apiVersion default to 2, the same number as API_VERSION in
 * PushServiceApiClientImpl.
 */
package com.seldedex.ma2.notification.api

import com.squareup.moshi.Json

/**
 * 配信対象キー登録APIリクエスト: links a registration key ([pushTarget] of kind [pushTargetType])
 * to the registered device [deviceId].
 */
data class RegisterPushTargetKeyRequest(
    @Json(name = "a_app_version") override val appVersion: String,
    @Json(name = "n_device_type") override val deviceType: Int = 2,
    @Json(name = "a_app_locale") override val appLocale: String,
    @Json(name = "a_os_version") override val osVersion: String,
    @Json(name = "n_shop_account_app_id") val appId: Int,
    @Json(name = "a_cid") override val cId: String?,
    @Json(name = "a_pid") override val pId: String,
    @Json(name = "a_stage") val baasStage: String,
    @Json(name = "n_api_version") override val apiVersion: Int = 2,
    @Json(name = "a_push_target") val pushTarget: String,
    @Json(name = "n_push_target_type") val pushTargetType: Int,
    @Json(name = "a_device_id") val deviceId: String
) : PushServiceApiCommonRequest {
    /**
     * The common interface's shopAccountAppId is served from appId, and stage from baasStage, so
     * one value backs each pair.
     */
    override val shopAccountAppId: Int get() = appId
    override val stage: String? get() = baasStage
}

/**
 * 配信対象キー登録APIレスポンス
 */
data class RegisterPushTargetKeyResponse(
    @Json(name = "date") val date: String
)
