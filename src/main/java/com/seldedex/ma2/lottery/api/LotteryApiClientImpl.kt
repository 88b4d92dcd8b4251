/*
 * Sends the four lottery requests through one Retrofit service, built at construction, whose host
 * comes from the development environment. Each method adds the stage, API version, User-Agent and
 * secret around the body and runs through call. Callers therefore get either the decoded answer or
 * MaBaasApiInvalidStatusCodeException for an HTTP error status.
 */
package com.seldedex.ma2.lottery.api

import com.seldedex.ma2.core.DevelopmentEnvironment
import com.seldedex.ma2.core.NautilusAppInfo
import com.seldedex.ma2.util.network.MaBaasApiErrorResponse
import com.seldedex.ma2.util.network.MaBaasApiInvalidStatusCodeException
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import okhttp3.OkHttpClient
import retrofit2.HttpException
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

/**
 * The first three values are exposed through LotteryApiClient and also feed every request.
 */
internal class LotteryApiClientImpl(
    override val apiKey: String,
    override val developmentEnvironment: DevelopmentEnvironment,
    override val appInfo: NautilusAppInfo,
    private val okHttpClient: OkHttpClient,
) : LotteryApiClient {
    companion object {
        /** Fills the {version} path segment. */
        private const val API_VERSION = "1"

        private const val API_BASE_URL_PRODUCTION = "https://api.example"
        private const val API_BASE_URL_IM5 = "https://staging-api.example"
    }

    /**
     * Reads both successful answers, through the converter, and the error bodies in call.
     */
    private val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()

    /**
     * Both sandbox environments use the staging host and both public ones use production.
     */
    private val lotteryApi: LotteryApi = Retrofit.Builder()
        .client(okHttpClient)
        .baseUrl(
            when (developmentEnvironment) {
                // Chosen once, since lotteryApi is built at construction; the stage path segment
                // comes separately from baasStage.
                DevelopmentEnvironment.SANDBOX_PRODUCTION, DevelopmentEnvironment.SANDBOX_STAGING -> API_BASE_URL_IM5
                DevelopmentEnvironment.PUBLIC_STAGING, DevelopmentEnvironment.PUBLIC_PRODUCTION -> API_BASE_URL_PRODUCTION
            }
        )
        .addConverterFactory(MoshiConverterFactory.create(moshi))
        .build()
        .create(LotteryApi::class.java)

    /**
     * All four methods pass the same path and header values; only the endpoint and the body
     * differ.
     */
    override suspend fun getLotteryList(request: GetLotteryListRequest): GetLotteryListResponse = call {
        lotteryApi.getLotteryList(developmentEnvironment.baasStage, API_VERSION, appInfo.userAgent, apiKey, request)
    }

    override suspend fun getLotteryCount(request: GetLotteryCountRequest): GetLotteryCountResponse = call {
        lotteryApi.getLotteryCount(developmentEnvironment.baasStage, API_VERSION, appInfo.userAgent, apiKey, request)
    }

    override suspend fun checkInterval(request: CheckIntervalRequest): CheckIntervalResponse = call {
        lotteryApi.checkInterval(developmentEnvironment.baasStage, API_VERSION, appInfo.userAgent, apiKey, request)
    }

    override suspend fun executeLottery(request: ExecuteLotteryRequest): ExecuteLotteryResponse = call {
        lotteryApi.executeLottery(developmentEnvironment.baasStage, API_VERSION, appInfo.userAgent, apiKey, request)
    }

    /**
     * Every non-2xx response becomes MaBaasApiInvalidStatusCodeException, carrying the error body
     * when it parses as the common error JSON (else null). Other failures are rethrown unchanged.
     */
    private suspend fun <T> call(block: suspend () -> T): T = try {
        // block is a suspend lambda, so the Retrofit call suspends here and its HttpException
        // reaches the catch below.
        block()
    } catch (e: HttpException) {
        val errorResponse: MaBaasApiErrorResponse? = try {
            // Null when Retrofit holds no response or no error body.
            e.response()?.errorBody()?.source()?.let {
                moshi.adapter(LotteryApiCommonErrorResponse::class.java).fromJson(it)
            }
        } catch (ignored: Throwable) {
            // Any parse failure, such as an empty or non-JSON error page, drops the body but keeps
            // the status-code exception.
            null
        }
        // Only HttpException is converted; other exceptions, such as IOException, pass through
        // call unchanged.
        throw MaBaasApiInvalidStatusCodeException(errorResponse)
    }
}
