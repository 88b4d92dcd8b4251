/*
 * Declares the six shop endpoints for Retrofit. Each is a POST to /api/{stage}/{version}/ plus the
 * operation name, with the request data class serialized as the body and the response JSON parsed
 * into the returned class. Every call carries the app id in User-Agent and the API key in
 * X-DearOne-Secret. Because these are suspend functions that return the body type, a non-2xx
 * status surfaces as HttpException, which ShopApiClientImpl converts.
 */
package com.seldedex.ma2.shop.api

import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * Retrofit endpoints of the shop API, after the pattern of api/AyaApi.kt: the stage and version
 * fill the path, the app's user agent and the API key go in the headers.
 */
internal interface ShopApi {
    /**
     * Shops around a point; the body carries the centre, the range and optional paging.
     */
    @POST("/api/{stage}/{version}/shop_list")
    suspend fun getShopList(
        @Path("stage") stage: String,
        @Path("version") apiVersion: String,
        @Header("User-Agent") appId: String,
        @Header("X-DearOne-Secret") apiKey: String,
        @Body request: ShopListRequest,
    ): ShopListResponse

    /**
     * Search; its items are the same ShopDetailResponse records as the list call returns.
     */
    @POST("/api/{stage}/{version}/find_shop")
    suspend fun findShop(
        @Path("stage") stage: String,
        @Path("version") apiVersion: String,
        @Header("User-Agent") appId: String,
        @Header("X-DearOne-Secret") apiKey: String,
        @Body request: FindShopRequest,
    ): FindShopResponse

    /**
     * One shop, named either by shop id or by client shop code in the body.
     */
    @POST("/api/{stage}/{version}/shop_detail")
    suspend fun getShopDetail(
        @Path("stage") stage: String,
        @Path("version") apiVersion: String,
        @Header("User-Agent") appId: String,
        @Header("X-DearOne-Secret") apiKey: String,
        @Body request: ShopDetailRequest,
    ): ShopDetailResponse

    /**
     * Search tag master; the body holds only the common request fields.
     */
    @POST("/api/{stage}/{version}/shop_search_tag_list")
    suspend fun getShopSearchTagList(
        @Path("stage") stage: String,
        @Path("version") apiVersion: String,
        @Header("User-Agent") appId: String,
        @Header("X-DearOne-Secret") apiKey: String,
        @Body request: ShopSearchTagListRequest,
    ): ShopSearchTagListResponse

    /**
     * Returns favourite ids only, not full shop records.
     */
    @POST("/api/{stage}/{version}/favorite_shop_list")
    suspend fun getFavoriteShopList(
        @Path("stage") stage: String,
        @Path("version") apiVersion: String,
        @Header("User-Agent") appId: String,
        @Header("X-DearOne-Secret") apiKey: String,
        @Body request: FavoriteShopListRequest,
    ): FavoriteShopListResponse

    /**
     * Registers or deletes a favourite; the reply holds only date and pid.
     */
    @POST("/api/{stage}/{version}/set_favorite_shop")
    suspend fun setFavoriteShop(
        @Path("stage") stage: String,
        @Path("version") apiVersion: String,
        @Header("User-Agent") appId: String,
        @Header("X-DearOne-Secret") apiKey: String,
        @Body request: SetFavoriteShopRequest,
    ): SetFavoriteShopResponse
}
