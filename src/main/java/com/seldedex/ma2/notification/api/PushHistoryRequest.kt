package com.seldedex.ma2.notification.api

import com.squareup.moshi.Json

/**
 * プッシュ履歴取得APIリクエスト. [count] and [start] page the history (all of it when absent);
 * [createAt] limits it to pushes sent after that date; [externalPushFlg] 1 asks for external
 * pushes only.
 */
data class PushHistoryRequest(
    @Json(name = "a_app_version") val appVersion: String,
    @Json(name = "a_app_locale") val lang: String,
    @Json(name = "a_os_version") val osVersion: String,
    @Json(name = "n_shop_account_app_id") val userId: Int,
    @Json(name = "a_cid") val cId: String?,
    @Json(name = "a_pid") val pId: String,
    @Json(name = "a_stage") val stage: String?,
    @Json(name = "n_count") val count: Int?,
    @Json(name = "n_start") val start: Int?,
    @Json(name = "a_create_at") val createAt: String? = null,
    @Json(name = "n_external_push_flg") val externalPushFlg: Int
)

/**
 * プッシュ履歴取得APIレスポンス
 */
data class PushHistoryResponse(
    @Json(name = "date") val date: String,
    @Json(name = "push_history_list") val pushHistoryList: List<NautilusRemoteMessage>?
)
