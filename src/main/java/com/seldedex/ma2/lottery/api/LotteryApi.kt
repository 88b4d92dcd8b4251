/*
 * Declares the four lottery endpoints. Each is a suspend POST whose path takes the stage and API
 * version, whose headers carry the User-Agent and secret, and whose body is the JSON request
 * sharing the common envelope fields.
 */
package com.seldedex.ma2.lottery.api

import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * Retrofit endpoints of the lottery back end, after the pattern of api/AyaApi.kt.
 */
internal interface LotteryApi {
    /**
     * Because the function is suspend, Retrofit throws HttpException for a non-2xx answer instead
     * of returning a Response.
     */
    @POST("/api/{stage}/{version}/get_lottery_list")
    suspend fun getLotteryList(
        @Path("stage") stage: String,
        @Path("version") apiVersion: String,
        @Header("User-Agent") userAgent: String,
        @Header("X-DearOne-Secret") apiKey: String,
        @Body request: GetLotteryListRequest,
    ): GetLotteryListResponse

    /**
     * The answer is a bare count, narrowed by the body's check datetime and the ignore-ending
     * flag.
     */
    @POST("/api/{stage}/{version}/get_lottery_count")
    suspend fun getLotteryCount(
        @Path("stage") stage: String,
        @Path("version") apiVersion: String,
        @Header("User-Agent") userAgent: String,
        @Header("X-DearOne-Secret") apiKey: String,
        @Body request: GetLotteryCountRequest,
    ): GetLotteryCountResponse

    /**
     * prize_data comes back in the same LotteryPrizeData shape that convert maps; convert yields
     * null for an unknown prize type.
     */
    @POST("/api/{stage}/{version}/check_lottery_interval")
    suspend fun checkInterval(
        @Path("stage") stage: String,
        @Path("version") apiVersion: String,
        @Header("User-Agent") userAgent: String,
        @Header("X-DearOne-Secret") apiKey: String,
        @Body request: CheckIntervalRequest,
    ): CheckIntervalResponse

    /**
     * Draws the lottery given by n_lottery_id for the body's pId; the answer carries the same rank
     * and prize_data fields as checkInterval.
     */
    @POST("/api/{stage}/{version}/execute_lottery")
    suspend fun executeLottery(
        @Path("stage") stage: String,
        @Path("version") apiVersion: String,
        @Header("User-Agent") userAgent: String,
        @Header("X-DearOne-Secret") apiKey: String,
        @Body request: ExecuteLotteryRequest,
    ): ExecuteLotteryResponse
}
