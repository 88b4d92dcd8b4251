/*
 * Sends the identify requests through Retrofit and OkHttp, choosing the host from the development
 * environment. It fills the stage, API version, User-Agent and secret itself, so callers pass only
 * the request body. Both methods run through call, which turns an HTTP error status into
 * MaBaasApiInvalidStatusCodeException.
 */
package com.seldedex.ma2.identify.api

import com.seldedex.ma2.core.DevelopmentEnvironment
import com.seldedex.ma2.core.NautilusAppInfo
import com.seldedex.ma2.util.network.MaBaasApiInvalidStatusCodeException
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import okhttp3.OkHttpClient
import retrofit2.HttpException
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

internal class IdentifyApiClientImpl(
    private val apiKey: String,
    private val developmentEnvironment: DevelopmentEnvironment,
    private val appInfo: NautilusAppInfo,
    private val okHttpClient: OkHttpClient,
) : IdentifyApiClient {
    companion object {
        private const val API_VERSION = "1"
        private const val API_BASE_URL_PRODUCTION = "https://api.example"
        private const val API_BASE_URL_IM5 = "https://staging-api.example"
    }

    /**
     * Shared by the Retrofit converter and by the error-body parsing in call, so both read JSON
     * the same way.
     */
    private val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()

    /**
     * Sandbox environments use the staging host and public ones production; for example,
     * PUBLIC_STAGING resolves to the production host.
     */
    private val baseUrl: String
        get() = when (developmentEnvironment) {
            DevelopmentEnvironment.SANDBOX_PRODUCTION, DevelopmentEnvironment.SANDBOX_STAGING -> API_BASE_URL_IM5
            DevelopmentEnvironment.PUBLIC_STAGING, DevelopmentEnvironment.PUBLIC_PRODUCTION -> API_BASE_URL_PRODUCTION
        }

    /**
     * A getter, so every access builds a new Retrofit instance and service proxy from okHttpClient
     * and baseUrl.
     */
    private val api: IdentifyApi
        get() = Retrofit.Builder()
            .client(okHttpClient)
            .baseUrl(baseUrl)
            .addConverterFactory(MoshiConverterFactory.create(moshi))
            .build()
            .create(IdentifyApi::class.java)

    /**
     * The stage path segment comes from the environment's baasStage, apart from the host choice
     * made in baseUrl.
     */
    override suspend fun getPId(request: GetPIdRequest): GetPIdResponse = call {
        api.getPId(developmentEnvironment.baasStage, API_VERSION, appInfo.userAgent, apiKey, request)
    }

    override suspend fun setManageCode(request: SetManageCodeRequest): SetManageCodeResponse = call {
        api.setManageCode(developmentEnvironment.baasStage, API_VERSION, appInfo.userAgent, apiKey, request)
    }

    /**
     * Every non-2xx answer becomes MaBaasApiInvalidStatusCodeException, with the error body when it
     * parses; other failures are rethrown unchanged.
     */
    private inline fun <T> call(block: () -> T): T = try {
        // Because call is inline, the suspend Retrofit call inside block runs in the caller's
        // coroutine, and its HttpException lands in this catch.
        block()
    } catch (e: HttpException) {
        val errorResponse = try {
            // Null when Retrofit holds no response or no error body.
            e.response()?.errorBody()?.source()?.let {
                moshi.adapter(IdentifyApiCommonErrorResponse::class.java).fromJson(it)
            }
        } catch (ignored: Throwable) {
            // A body that is not JSON of this shape throws while parsing; the body is then
            // dropped, but the status-code exception is still thrown.
            null
        }
        throw MaBaasApiInvalidStatusCodeException(errorResponse)
    }
}
