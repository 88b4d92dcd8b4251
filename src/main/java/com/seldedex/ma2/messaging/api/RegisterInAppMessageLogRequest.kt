package com.seldedex.ma2.messaging.api

import com.squareup.moshi.Json

/**
 * アプリ内メッセージログ登録APIリクエスト: [logType] 1 = shown, 2 = tapped. The API key goes in
 * the body as [applicationKey] too.
 */
data class RegisterInAppMessageLogRequest(
    @Json(name = "n_log_type") val logType: Int,
    @Json(name = "a_application_key") val applicationKey: String,
    @Json(name = "n_shop_account_app_id") val shopAccountAppId: Int,
    @Json(name = "n_message_id") val messageId: Int,
    @Json(name = "a_pid") val pId: String,
    @Json(name = "identify_info") val identifyInfo: List<String>
)

/**
 * アプリ内メッセージログ登録APIレスポンス
 */
data class RegisterInAppMessageLogResponse(
    @Json(name = "date") val date: String?
)
