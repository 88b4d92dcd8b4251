/*
 * Declares the content API as Retrofit suspend functions, one per operation, which
 * ContentApiClientImpl wraps so its callers never pass path or header values themselves. Every
 * function posts to /api/{stage}/{version}/ plus its operation name and fills both path segments
 * from its arguments. It sends the user agent and the key as headers and the request object as the
 * body, which the Moshi converter installed by the client writes as JSON. The response body is
 * decoded into the declared response type. On a non-2xx status Retrofit throws HttpException from
 * the suspend call instead of returning, and the client converts that exception.
 */
package com.seldedex.ma2.content.api

import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * Retrofit endpoints of the content API: POST /api/{stage}/{version}/<operation> with a JSON body,
 * the app's user agent and the API key.
 */
internal interface ContentApi {
    /**
     * The leading slash makes Retrofit resolve this path against the host of the base URL,
     * replacing any path the base URL itself has.
     */
    @POST("/api/{stage}/{version}/content_category_list")
    suspend fun getCategoryList(
        @Path("stage") stage: String,
        @Path("version") apiVersion: String,
        @Header("User-Agent") appId: String,
        @Header("X-DearOne-Secret") apiKey: String,
        @Body request: CategoryListRequest,
    ): CategoryListResponse

    /**
     * This endpoint and the private and favourite-shop list endpoints all decode into the same
     * ContentListResponse.
     */
    @POST("/api/{stage}/{version}/common_content_list")
    suspend fun getCommonContentList(
        @Path("stage") stage: String,
        @Path("version") apiVersion: String,
        @Header("User-Agent") appId: String,
        @Header("X-DearOne-Secret") apiKey: String,
        @Body request: CommonContentListRequest,
    ): ContentListResponse

    @POST("/api/{stage}/{version}/private_content_list")
    suspend fun getPrivateContentList(
        @Path("stage") stage: String,
        @Path("version") apiVersion: String,
        @Header("User-Agent") appId: String,
        @Header("X-DearOne-Secret") apiKey: String,
        @Body request: PrivateContentListRequest,
    ): ContentListResponse

    @POST("/api/{stage}/{version}/favorite_shop_content_list")
    suspend fun getFavoriteShopContentList(
        @Path("stage") stage: String,
        @Path("version") apiVersion: String,
        @Header("User-Agent") appId: String,
        @Header("X-DearOne-Secret") apiKey: String,
        @Body request: FavoriteShopContentListRequest,
    ): ContentListResponse

    /**
     * The three count endpoints return only a number in ContentCountResponse, never the contents.
     */
    @POST("/api/{stage}/{version}/common_content_count")
    suspend fun getCommonContentCount(
        @Path("stage") stage: String,
        @Path("version") apiVersion: String,
        @Header("User-Agent") appId: String,
        @Header("X-DearOne-Secret") apiKey: String,
        @Body request: CommonContentCountRequest,
    ): ContentCountResponse

    @POST("/api/{stage}/{version}/private_content_count")
    suspend fun getPrivateContentCount(
        @Path("stage") stage: String,
        @Path("version") apiVersion: String,
        @Header("User-Agent") appId: String,
        @Header("X-DearOne-Secret") apiKey: String,
        @Body request: PrivateContentCountRequest,
    ): ContentCountResponse

    @POST("/api/{stage}/{version}/favorite_shop_content_count")
    suspend fun getFavoriteShopContentCount(
        @Path("stage") stage: String,
        @Path("version") apiVersion: String,
        @Header("User-Agent") appId: String,
        @Header("X-DearOne-Secret") apiKey: String,
        @Body request: FavoriteShopContentCountRequest,
    ): ContentCountResponse

    /**
     * Returns content ids and content types only, not the contents themselves.
     */
    @POST("/api/{stage}/{version}/favorite_content_list")
    suspend fun getFavoriteContentList(
        @Path("stage") stage: String,
        @Path("version") apiVersion: String,
        @Header("User-Agent") appId: String,
        @Header("X-DearOne-Secret") apiKey: String,
        @Body request: FavoriteContentListRequest,
    ): FavoriteContentListResponse

    /**
     * Additions and removals travel in one body; either list may be null when only the other is
     * sent.
     */
    @POST("/api/{stage}/{version}/set_favorite_content")
    suspend fun setFavoriteContent(
        @Path("stage") stage: String,
        @Path("version") apiVersion: String,
        @Header("User-Agent") appId: String,
        @Header("X-DearOne-Secret") apiKey: String,
        @Body request: SetFavoriteContentRequest,
    ): SetFavoriteContentResponse

    /**
     * Posts the whole batch of view logs held by the request in a single call.
     */
    @POST("/api/{stage}/{version}/set_content_view_log")
    suspend fun setContentViewLog(
        @Path("stage") stage: String,
        @Path("version") apiVersion: String,
        @Header("User-Agent") appId: String,
        @Header("X-DearOne-Secret") apiKey: String,
        @Body request: SetContentViewLogRequest,
    ): SetContentViewLogResponse
}
