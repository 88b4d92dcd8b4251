/*
 * Declares the four POST endpoints of the user info API for Retrofit to implement.
 * UserInfoApiClientImpl builds the instance and fills in the stage and version path segments, the
 * User-Agent and the secret header on every call. The leading slash makes each path absolute, so
 * any path in the base URL is dropped.
 */
package com.seldedex.ma2.userinfo.api

import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * Retrofit endpoints of the user info API, after the pattern of api/AyaApi.kt.
 */
internal interface UserInfoApi {
    /**
     * Reads the stored attributes. The body carries only the common request fields.
     */
    @POST("/api/{stage}/{version}/get_member_attribute")
    suspend fun getMemberAttribute(
        @Path("stage") stage: String,
        @Path("version") apiVersion: String,
        @Header("User-Agent") userAgent: String,
        @Header("X-DearOne-Secret") apiKey: String,
        @Body request: CommonUserInfoRequest,
    ): GetMemberAttributeResponse

    /**
     * Uploads attributes. The answer has the same date-and-pid shape as setEnqueteAnswer's.
     */
    @POST("/api/{stage}/{version}/set_member_attribute")
    suspend fun setMemberAttribute(
        @Path("stage") stage: String,
        @Path("version") apiVersion: String,
        @Header("User-Agent") userAgent: String,
        @Header("X-DearOne-Secret") apiKey: String,
        @Body request: SetMemberAttributeRequest,
    ): UserInfoCommonResponse

    /**
     * Reads the surveys with the same request body as getMemberAttribute.
     */
    @POST("/api/{stage}/{version}/get_enquete_data")
    suspend fun getEnqueteData(
        @Path("stage") stage: String,
        @Path("version") apiVersion: String,
        @Header("User-Agent") userAgent: String,
        @Header("X-DearOne-Secret") apiKey: String,
        @Body request: CommonUserInfoRequest,
    ): GetEnqueteDataResponse

    /**
     * Sends the answers of one or more surveys in a single body.
     */
    @POST("/api/{stage}/{version}/set_enquete_answer")
    suspend fun setEnqueteAnswer(
        @Path("stage") stage: String,
        @Path("version") apiVersion: String,
        @Header("User-Agent") userAgent: String,
        @Header("X-DearOne-Secret") apiKey: String,
        @Body request: SetEnqueteAnswerRequest,
    ): UserInfoCommonResponse
}
