/*
 * Declares the two identify endpoints as suspend Retrofit calls. Each posts its JSON request to a
 * path made of the stage and API version, with the app's User-Agent and the secret as headers.
 */
package com.seldedex.ma2.identify.api

import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * Retrofit endpoints of the identify API, after the pattern of api/AyaApi.kt.
 */
internal interface IdentifyApi {
    /**
     * Returns the pId and cId issued for this install.
     */
    @POST("/api/{stage}/{version}/get_pid")
    suspend fun getPId(
        @Path("stage") stage: String,
        @Path("version") apiVersion: String,
        @Header("User-Agent") appId: String,
        @Header("X-DearOne-Secret") apiKey: String,
        @Body request: GetPIdRequest,
    ): GetPIdResponse

    /**
     * Returns the pId that owns the manage code, with a result flag.
     */
    @POST("/api/{stage}/{version}/set_manage_code")
    suspend fun setManageCode(
        @Path("stage") stage: String,
        @Path("version") apiVersion: String,
        @Header("User-Agent") appId: String,
        @Header("X-DearOne-Secret") apiKey: String,
        @Body request: SetManageCodeRequest,
    ): SetManageCodeResponse
}
