/*
 * Moshi model of the answer from the in-app message fetch.
 */
package com.seldedex.ma2.messaging.api

import com.squareup.moshi.Json

/**
 * アプリ内メッセージ取得APIレスポンス: `{date, result: {in_app_message_list: [...]}}`.
 */
data class GetInAppMessageResponse(
    @Json(name = "date") val date: String?,
    @Json(name = "result") val result: Result
) {
    /**
     * The list is null when the key is absent or null.
     */
    data class Result(
        @Json(name = "in_app_message_list") val inAppMessageList: List<InAppMessage>?
    )
}
