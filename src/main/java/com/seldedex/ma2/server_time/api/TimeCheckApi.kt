package com.seldedex.ma2.server_time.api

import retrofit2.http.GET
import retrofit2.http.Path

/**
 * Retrofit endpoint of the time check. It is a GET, as the request has no body.
 */
internal interface TimeCheckApi {
    @GET("/api/{stage}/{version}/time_check")
    suspend fun timeCheck(
        @Path("stage") stage: String,
        @Path("version") apiVersion: String,
    ): TimeCheckResponse
}
