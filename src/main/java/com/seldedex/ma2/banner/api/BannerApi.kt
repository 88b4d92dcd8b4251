/*
 * Declares the three banner service calls that Retrofit turns into suspending HTTP requests.
 * BannerApiClientImpl builds the service and fills in the stage, version, user agent and key on
 * every call, so its callers pass only the request body. A call returns the parsed body or throws
 * on failure.
 */
package com.seldedex.ma2.banner.api

import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * Retrofit endpoints of the banner API: POST /api/{stage}/{version}/<operation> with a JSON body,
 * the app's user agent and the API key.
 */
internal interface BannerApi {
    /**
     * Asks for the category list; the Moshi converter writes the request as the JSON body.
     */
    @POST("/api/{stage}/{version}/banner_category_list")
    suspend fun getCategoryList(
        @Path("stage") stage: String,
        @Path("version") apiVersion: String,
        @Header("User-Agent") appId: String,
        @Header("X-DearOne-Secret") apiKey: String,
        @Body request: CategoryListRequest,
    ): CategoryListResponse

    /**
     * Asks for the banners of request.categoryId.
     */
    @POST("/api/{stage}/{version}/banner_list")
    suspend fun getBannerList(
        @Path("stage") stage: String,
        @Path("version") apiVersion: String,
        @Header("User-Agent") appId: String,
        @Header("X-DearOne-Secret") apiKey: String,
        @Body request: BannerListRequest,
    ): BannerListResponse

    /**
     * Sends the banner actions in request.bannerActionLogList.
     */
    @POST("/api/{stage}/{version}/set_banner_action_log")
    suspend fun setBannerActionLog(
        @Path("stage") stage: String,
        @Path("version") apiVersion: String,
        @Header("User-Agent") appId: String,
        @Header("X-DearOne-Secret") apiKey: String,
        @Body request: SetBannerActionLogRequest,
    ): SetBannerActionLogResponse
}
