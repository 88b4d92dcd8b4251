package com.seldedex.ma2.server_time.api

import retrofit2.http.POST
import retrofit2.http.Path

/**
 * Retrofit endpoint of the time check. The request has no body and no API key.
 */
internal interface TimeCheckApi {
    @POST("/api/{stage}/{version}/time_check")
    suspend fun timeCheck(
        @Path("stage") stage: String,
        @Path("version") apiVersion: String,
    ): TimeCheckResponse
}
