package com.seldedex.ma2.appversioning.api

import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * Retrofit endpoint of the app setting server, after the pattern of api/AyaApi.kt. The api key is
 * sent in two headers.
 */
internal interface AppSettingApi {
    @POST("/api/{stage}/{version}/check_app_version")
    suspend fun checkAppVersion(
        @Path("stage") stage: String,
        @Path("version") apiVersion: String,
        @Header("User-Agent") userAgent: String,
        @Header("X-DearOne-Secret") apiKey: String,
        @Header("X-Api-Key") apiKey2: String,
        @Body request: CheckAppVersionRequest,
    ): CheckAppVersionResponse
}
