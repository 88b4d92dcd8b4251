/*
 * Declares two Retrofit POST endpoints. Each takes the stage and version path segments, the app
 * identifier sent as User-Agent, the key sent in the secret header, and a JSON body.
 */
package com.seldedex.ma2.api

import com.seldedex.ma2.api.login.MemberAuthListRequest
import com.seldedex.ma2.api.login.MemberAuthListResponse
import com.seldedex.ma2.api.registration.UserCodeListRequest
import com.seldedex.ma2.api.registration.UserCodeListResponse
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * As suspend functions, each returns the parsed body on success and throws HttpException on a
 * non-2xx status, which the client implementation then converts.
 */
internal interface AyaApi {
    // region 認証関連
    @POST("/api/{stage}/{version}/member_auth")
    suspend fun getMemberAuthList(
        @Path("stage") stage: String,
        @Path("version") apiVersion: String,
        @Header("User-Agent") appId: String,
        @Header("X-DearOne-Secret") apiKey: String,
        @Body request: MemberAuthListRequest,
    ): MemberAuthListResponse
    // endregion

    // region サインアップ関連
    @POST("/api/{stage}/{version}/get_user_cd")
    suspend fun getUserCodeList(
        @Path("stage") stage: String,
        @Path("version") apiVersion: String,
        @Header("User-Agent") appId: String,
        @Header("X-DearOne-Secret") apiKey: String,
        @Body request: UserCodeListRequest,
    ): UserCodeListResponse
    // endregion
}
