/*
 * Declares the coupon endpoints for Retrofit. Each suspend method sends one POST: the stage and
 * version fill the path, and the request object becomes the JSON body through the converter that
 * CouponApiClientImpl installs. That client passes the stage, version, user agent and key to every
 * method, so its callers give only the request. Several endpoints share types: the five list
 * endpoints take a CouponListRequest and return a CouponListResponse, and the four count endpoints
 * take a CouponCountRequest and return a CouponCountResponse. For those, only the path tells the
 * operations apart. Retrofit throws HttpException for a non-2xx status before any response is
 * returned.
 */
package com.seldedex.ma2.coupon.api

import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * Retrofit endpoints of the coupon API: POST /api/{stage}/{version}/<operation> with a JSON body,
 * the app's user agent and the API key.
 */
internal interface CouponApi {
    /**
     * The leading slash makes Retrofit resolve every path against the host root of the base URL,
     * so any path in the base URL is dropped. The body has only the common fields, and the
     * response's items may be null.
     */
    @POST("/api/{stage}/{version}/coupon_category_list")
    suspend fun getCategoryList(
        @Path("stage") stage: String,
        @Path("version") apiVersion: String,
        @Header("User-Agent") appId: String,
        @Header("X-DearOne-Secret") apiKey: String,
        @Body request: CategoryListRequest,
    ): CategoryListResponse

    /**
     * The list used by the list screens. Its body is the shared list request, so filters, paging
     * and sort keys work as they do for the four typed lists below.
     */
    @POST("/api/{stage}/{version}/coupon_list")
    suspend fun getCouponForViewList(
        @Path("stage") stage: String,
        @Path("version") apiVersion: String,
        @Header("User-Agent") appId: String,
        @Header("X-DearOne-Secret") apiKey: String,
        @Body request: CouponForViewListRequest,
    ): CouponListResponse

    /**
     * Same body and response as coupon_list; the path alone limits the result to common coupons.
     */
    @POST("/api/{stage}/{version}/common_coupon_list")
    suspend fun getCommonCouponList(
        @Path("stage") stage: String,
        @Path("version") apiVersion: String,
        @Header("User-Agent") appId: String,
        @Header("X-DearOne-Secret") apiKey: String,
        @Body request: CommonCouponListRequest,
    ): CouponListResponse

    /**
     * The private coupon list, with the shared list body and response.
     */
    @POST("/api/{stage}/{version}/private_coupon_list")
    suspend fun getPrivateCouponList(
        @Path("stage") stage: String,
        @Path("version") apiVersion: String,
        @Header("User-Agent") appId: String,
        @Header("X-DearOne-Secret") apiKey: String,
        @Body request: PrivateCouponListRequest,
    ): CouponListResponse

    /**
     * The favourite-shop coupon list, with the shared list body and response.
     */
    @POST("/api/{stage}/{version}/favorite_shop_coupon_list")
    suspend fun getFavoriteShopCouponList(
        @Path("stage") stage: String,
        @Path("version") apiVersion: String,
        @Header("User-Agent") appId: String,
        @Header("X-DearOne-Secret") apiKey: String,
        @Body request: FavoriteShopCouponListRequest,
    ): CouponListResponse

    /**
     * The prize coupon list. Its items are the same record type, and for these coupons the
     * record's exchange_id is filled.
     */
    @POST("/api/{stage}/{version}/prize_coupon_list")
    suspend fun getPrizeCouponList(
        @Path("stage") stage: String,
        @Path("version") apiVersion: String,
        @Header("User-Agent") appId: String,
        @Header("X-DearOne-Secret") apiKey: String,
        @Body request: PrizeCouponListRequest,
    ): CouponListResponse

    /**
     * Each count endpoint takes the same request type. A null checkDatetime counts the coupons
     * public now, and count is a required Int in the response.
     */
    @POST("/api/{stage}/{version}/common_coupon_count")
    suspend fun getCommonCouponCount(
        @Path("stage") stage: String,
        @Path("version") apiVersion: String,
        @Header("User-Agent") appId: String,
        @Header("X-DearOne-Secret") apiKey: String,
        @Body request: CommonCouponCountRequest,
    ): CouponCountResponse

    /**
     * The private coupon count, with the same body and response as the common count.
     */
    @POST("/api/{stage}/{version}/private_coupon_count")
    suspend fun getPrivateCouponCount(
        @Path("stage") stage: String,
        @Path("version") apiVersion: String,
        @Header("User-Agent") appId: String,
        @Header("X-DearOne-Secret") apiKey: String,
        @Body request: PrivateCouponCountRequest,
    ): CouponCountResponse

    /**
     * The favourite-shop coupon count, with the shared count body and response.
     */
    @POST("/api/{stage}/{version}/favorite_shop_coupon_count")
    suspend fun getFavoriteShopCouponCount(
        @Path("stage") stage: String,
        @Path("version") apiVersion: String,
        @Header("User-Agent") appId: String,
        @Header("X-DearOne-Secret") apiKey: String,
        @Body request: FavoriteShopCouponCountRequest,
    ): CouponCountResponse

    /**
     * The prize coupon count, with the shared count body and response.
     */
    @POST("/api/{stage}/{version}/prize_coupon_count")
    suspend fun getPrizeCouponCount(
        @Path("stage") stage: String,
        @Path("version") apiVersion: String,
        @Header("User-Agent") appId: String,
        @Header("X-DearOne-Secret") apiKey: String,
        @Body request: PrizeCouponCountRequest,
    ): CouponCountResponse

    /**
     * Returns one page, selected by offset and limit, together with the ids and types of all
     * favourites. The response therefore differs from the shared list response.
     */
    @POST("/api/{stage}/{version}/favorite_coupon_list")
    suspend fun getFavoriteCouponList(
        @Path("stage") stage: String,
        @Path("version") apiVersion: String,
        @Header("User-Agent") appId: String,
        @Header("X-DearOne-Secret") apiKey: String,
        @Body request: FavoriteCouponListRequest,
    ): FavoriteCouponListResponse

    /**
     * Returns a single coupon record, not a list. The body names the coupon by both type and id.
     */
    @POST("/api/{stage}/{version}/coupon_detail")
    suspend fun getCouponDetail(
        @Path("stage") stage: String,
        @Path("version") apiVersion: String,
        @Header("User-Agent") appId: String,
        @Header("X-DearOne-Secret") apiKey: String,
        @Body request: CouponDetailRequest,
    ): CouponApiCommonCouponNormalResponse

    /**
     * The favourite set/unset call. Only the arrival of its response matters, since the response's
     * date field is optional.
     */
    @POST("/api/{stage}/{version}/set_favorite_coupon")
    suspend fun setFavoriteCoupon(
        @Path("stage") stage: String,
        @Path("version") apiVersion: String,
        @Header("User-Agent") appId: String,
        @Header("X-DearOne-Secret") apiKey: String,
        @Body request: SetFavoriteCouponRequest,
    ): SetFavoriteCouponResponse

    /**
     * Sends view logs. As with the favourite call, only the arrival of the response is used.
     */
    @POST("/api/{stage}/{version}/set_coupon_view_log")
    suspend fun setCouponViewLog(
        @Path("stage") stage: String,
        @Path("version") apiVersion: String,
        @Header("User-Agent") appId: String,
        @Header("X-DearOne-Secret") apiKey: String,
        @Body request: SetCouponViewLogRequest,
    ): SetCouponViewLogResponse

    /**
     * Records one coupon use. It shares UseCouponResponse with the multi-use call below.
     */
    @POST("/api/{stage}/{version}/use_coupon")
    suspend fun useCoupon(
        @Path("stage") stage: String,
        @Path("version") apiVersion: String,
        @Header("User-Agent") appId: String,
        @Header("X-DearOne-Secret") apiKey: String,
        @Body request: UseCouponRequest,
    ): UseCouponResponse

    /**
     * Uses several coupons in one request and returns the same response type as the single use.
     */
    @POST("/api/{stage}/{version}/use_coupon_multi")
    suspend fun useCouponMulti(
        @Path("stage") stage: String,
        @Path("version") apiVersion: String,
        @Header("User-Agent") appId: String,
        @Header("X-DearOne-Secret") apiKey: String,
        @Body request: UseCouponMultiRequest,
    ): UseCouponResponse

    /**
     * Publishes prize coupons. The response's items carry the new coupons, each with its exchange
     * id.
     */
    @POST("/api/{stage}/{version}/publish_prize_coupon")
    suspend fun publishPrizeCoupon(
        @Path("stage") stage: String,
        @Path("version") apiVersion: String,
        @Header("User-Agent") appId: String,
        @Header("X-DearOne-Secret") apiKey: String,
        @Body request: PublishPrizeCouponRequest,
    ): PublishPrizeCouponResponse
}
