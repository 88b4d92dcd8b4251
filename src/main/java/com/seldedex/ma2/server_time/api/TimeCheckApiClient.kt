package com.seldedex.ma2.server_time.api

/**
 * Client of the server time check API. It sends no body and no API key.
 */
internal interface TimeCheckApiClient {
    /**
     * サーバ時刻チェックAPI
     * @return the server's time, "uuuuMMddHHmmss"
     */
    suspend fun timeCheck(): TimeCheckResponse
}
