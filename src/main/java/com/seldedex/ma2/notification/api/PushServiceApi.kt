/*
 * Declares the push service's five JSON POST endpoints for Retrofit. Each takes the same stage,
 * version, user-agent and key arguments plus one request body, and returns the parsed response.
 * The methods suspend, and a non-2xx answer surfaces as Retrofit's HttpException, which
 * PushServiceApiClientImpl catches and rewraps.
 */
package com.seldedex.ma2.notification.api

import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * Retrofit endpoints of the push service. The stage and version fill the path, and the app's user
 * agent is sent as User-Agent.
 */
internal interface PushServiceApi {
    /**
     * The device id in its response is the kind of id that the token and target-key requests send
     * as a_device_id.
     */
    @POST("/api/{stage}/{version}/push_register_device")
    suspend fun registerDevice(
        @Path("stage") stage: String,
        @Path("version") apiVersion: String,
        @Header("User-Agent") appId: String,
        @Header("X-DearOne-Secret") apiKey: String,
        @Body request: RegisterDeviceRequest,
    ): RegisterDeviceResponse

    @POST("/api/{stage}/{version}/push_register_token")
    suspend fun registerToken(
        @Path("stage") stage: String,
        @Path("version") apiVersion: String,
        @Header("User-Agent") appId: String,
        @Header("X-DearOne-Secret") apiKey: String,
        @Body request: RegisterTokenRequest,
    ): RegisterTokenResponse

    @POST("/api/{stage}/{version}/push_register_target")
    suspend fun registerPushTargetKey(
        @Path("stage") stage: String,
        @Path("version") apiVersion: String,
        @Header("User-Agent") appId: String,
        @Header("X-DearOne-Secret") apiKey: String,
        @Body request: RegisterPushTargetKeyRequest,
    ): RegisterPushTargetKeyResponse

    /**
     * Records that a push was opened; the response carries only the server date.
     */
    @POST("/api/{stage}/{version}/push_open")
    suspend fun registerOpenPushMessage(
        @Path("stage") stage: String,
        @Path("version") apiVersion: String,
        @Header("User-Agent") appId: String,
        @Header("X-DearOne-Secret") apiKey: String,
        @Body request: OpenPushMessageRequest,
    ): OpenPushMessageResponse

    @POST("/api/{stage}/{version}/push_history")
    suspend fun getRemoteNotifications(
        @Path("stage") stage: String,
        @Path("version") apiVersion: String,
        @Header("User-Agent") appId: String,
        @Header("X-DearOne-Secret") apiKey: String,
        @Body request: PushHistoryRequest,
    ): PushHistoryResponse
}
