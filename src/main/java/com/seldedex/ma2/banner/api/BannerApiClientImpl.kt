/*
 * Implements the banner service client with Retrofit and Moshi over the given OkHttpClient. Each
 * public method hands its request to call, which adds the environment's stage, the fixed API
 * version, the app's user agent and the key, then runs the matching BannerApi endpoint. The
 * Retrofit service is built on first use, with its base URL chosen from the environment.
 */
package com.seldedex.ma2.banner.api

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

internal class BannerApiClientImpl(
    private val apiKey: String,
    private val environment: DevelopmentEnvironment,
    private val appInfo: NautilusAppInfo,
    private val client: OkHttpClient,
) : BannerApiClient {
    companion object {
        private const val API_VERSION = "1"

        private const val API_BASE_URL_PRODUCTION = "https://api.example"
        private const val API_BASE_URL_IM5 = "https://staging-api.example"
    }

    /**
     * Both sandbox environments use the IM5 URL and both public ones use the production URL;
     * because this when has no else branch, a new environment entry won't compile until it is
     * mapped here.
     */
    private fun getBaseUrl() = when (environment) {
        DevelopmentEnvironment.SANDBOX_PRODUCTION, DevelopmentEnvironment.SANDBOX_STAGING -> API_BASE_URL_IM5
        DevelopmentEnvironment.PUBLIC_STAGING, DevelopmentEnvironment.PUBLIC_PRODUCTION -> API_BASE_URL_PRODUCTION
    }

    /**
     * One Moshi instance serves both Retrofit's converter and the error-body parsing;
     * KotlinJsonAdapterFactory lets it apply the data classes' Kotlin default values.
     */
    private val moshi: Moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()

    /**
     * Built once, on the first call; the base URL is read from environment at that moment.
     */
    private val bannerApi: BannerApi by lazy {
        Retrofit.Builder()
            .client(client)
            .baseUrl(getBaseUrl())
            .addConverterFactory(MoshiConverterFactory.create(moshi))
            .build()
            .create(BannerApi::class.java)
    }

    /**
     * Runs one call with the stage, version, user agent and key. An HTTP error status becomes
     * MaBaasApiInvalidStatusCodeException with the parsed error body (null when it does not
     * parse); any other failure is rethrown unchanged.
     */
    private suspend fun <T> call(block: suspend BannerApi.(stage: String, version: String, userAgent: String, apiKey: String) -> T): T =
        try {
            // block is an extension of BannerApi, so each lambda below calls its endpoint directly
            // with these four values.
            bannerApi.block(environment.baasStage, API_VERSION, appInfo.userAgent, apiKey)
        } catch (e: HttpException) {
            // A missing error body, or one that fails to parse, gives null, so the status
            // exception is thrown either way.
            val errorResponse: MaBaasApiErrorResponse? = try {
                e.response()?.errorBody()?.source()?.let {
                    moshi.adapter(BannerApiCommonErrorResponse::class.java).fromJson(it)
                }
            } catch (ignored: Throwable) {
                null
            }
            throw MaBaasApiInvalidStatusCodeException(errorResponse)
        }

    override suspend fun getCategoryList(requestObj: CategoryListRequest): CategoryListResponse =
        call { stage, version, userAgent, key -> getCategoryList(stage, version, userAgent, key, requestObj) }

    override suspend fun getBannerList(requestObj: BannerListRequest): BannerListResponse =
        call { stage, version, userAgent, key -> getBannerList(stage, version, userAgent, key, requestObj) }

    override suspend fun setBannerActionLog(requestObj: SetBannerActionLogRequest): SetBannerActionLogResponse =
        call { stage, version, userAgent, key -> setBannerActionLog(stage, version, userAgent, key, requestObj) }
}
