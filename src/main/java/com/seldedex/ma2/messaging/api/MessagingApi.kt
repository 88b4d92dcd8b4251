package com.seldedex.ma2.messaging.api

import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * Retrofit endpoints of the in-app message service. The stage and version fill the path, and the
 * app's user agent is sent as User-Agent.
 */
internal interface MessagingApi {
    @POST("/api/{stage}/{version}/get_inapp_message")
    suspend fun getInAppMessage(
        @Path("stage") stage: String,
        @Path("version") apiVersion: String,
        @Header("User-Agent") appId: String,
        @Header("X-DearOne-Secret") apiKey: String,
        @Body request: GetInAppMessageRequest,
    ): GetInAppMessageResponse

    @POST("/api/{stage}/{version}/register_inapp_message_log")
    suspend fun registerInAppMessageLog(
        @Path("stage") stage: String,
        @Path("version") apiVersion: String,
        @Header("User-Agent") appId: String,
        @Header("X-DearOne-Secret") apiKey: String,
        @Body request: RegisterInAppMessageLogRequest,
    ): RegisterInAppMessageLogResponse
}
