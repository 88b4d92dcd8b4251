package com.seldedex.ma2.notification.api

import com.squareup.moshi.Json

/**
 * プッシュ開封APIレスポンス
 */
data class OpenPushMessageResponse(
    @Json(name = "date") val date: String
)
