package com.seldedex.ma2.server_time

/**
 * サーバ時刻チェックAPIのエラー情報
 *
 * @property errorMessage the server's message, or null when it gave none
 */
data class ServerTimeApiError(
    val errorMessage: String?
)
