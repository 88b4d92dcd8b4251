package com.seldedex.ma2.server_time.api

import com.squareup.moshi.Json

/**
 * サーバ時刻チェックAPIのレスポンス
 *
 * @property date the server's time as "uuuuMMddHHmmss", with no zone
 */
data class TimeCheckResponse(
    @Json(name = "date")
    val date: String?
)
