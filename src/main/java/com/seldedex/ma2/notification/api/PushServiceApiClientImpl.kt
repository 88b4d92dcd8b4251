/*
 * Implements the push client on Retrofit and Moshi. The API proxy is built once, on first use,
 * over the given OkHttp client, with a base URL chosen from the environment. Every endpoint method
 * goes through call, which supplies the stage, version, user agent and key, and converts HTTP
 * errors. The same Moshi instance converts request and response bodies and parses error bodies.
 */
package com.seldedex.ma2.notification.api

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

internal class PushServiceApiClientImpl(
    override val apiKey: String,
    override val developmentEnvironment: DevelopmentEnvironment,
    override val appInfo: NautilusAppInfo,
    private val okHttpClient: OkHttpClient,
) : PushServiceApiClient {
    companion object {
        /**
         * Fills the {version} path segment of every endpoint; the requests send the same number
         * as n_api_version.
         */
        private const val API_VERSION = "2"

        private const val API_BASE_URL_PRODUCTION = "https://push.api.example" // 本番
        private const val API_BASE_URL_IM5 = "https://push.staging-api.example" // IM5
    }

    /**
     * Having no else branch, this when must cover every DevelopmentEnvironment, so adding an
     * environment stops compilation until it is mapped here.
     */
    private fun getBaseUrl() = when (developmentEnvironment) {
        DevelopmentEnvironment.SANDBOX_PRODUCTION, DevelopmentEnvironment.SANDBOX_STAGING -> API_BASE_URL_IM5
        DevelopmentEnvironment.PUBLIC_STAGING, DevelopmentEnvironment.PUBLIC_PRODUCTION -> API_BASE_URL_PRODUCTION
    }

    /**
     * KotlinJsonAdapterFactory reads Kotlin constructors, so default values apply and a missing
     * non-null field fails parsing, which the error-body parsing below relies on.
     */
    private val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()

    /**
     * Lazy, so the base URL is read on the first call and the proxy is then reused for every later
     * call.
     */
    private val api: PushServiceApi by lazy {
        Retrofit.Builder()
            .client(okHttpClient)
            .baseUrl(getBaseUrl())
            .addConverterFactory(MoshiConverterFactory.create(moshi))
            .build()
            .create(PushServiceApi::class.java)
    }

    /**
     * Runs one call with the stage, version and headers that every endpoint takes. An HTTP error
     * becomes MaBaasApiInvalidStatusCodeException with the parsed error body (null when the body
     * is missing or is not the common error JSON); any other failure is rethrown unchanged.
     */
    private suspend fun <T> call(block: suspend PushServiceApi.(stage: String, version: String, userAgent: String, apiKey: String) -> T): T =
        try {
            api.block(developmentEnvironment.baasStage, API_VERSION, appInfo.userAgent, apiKey)
        } catch (e: HttpException) {
            // A body that cannot be read or parsed gives null rather than replacing the HTTP error
            // with a parsing one.
            val errorResponse: MaBaasApiErrorResponse? = try {
                e.response()?.errorBody()?.source()?.let {
                    moshi.adapter(PushServiceApiCommonErrorResponse::class.java).fromJson(it)
                }
            } catch (ignored: Throwable) {
                null
            }
            throw MaBaasApiInvalidStatusCodeException(errorResponse)
        }

    /**
     * Each endpoint hands call a lambda that runs with the API proxy as receiver and adds its own
     * request to the shared arguments.
     */
    override suspend fun registerDevice(request: RegisterDeviceRequest) =
        call { stage, version, userAgent, key -> registerDevice(stage, version, userAgent, key, request) }

    override suspend fun registerToken(request: RegisterTokenRequest) =
        call { stage, version, userAgent, key -> registerToken(stage, version, userAgent, key, request) }

    override suspend fun registerPushTargetKey(request: RegisterPushTargetKeyRequest) =
        call { stage, version, userAgent, key -> registerPushTargetKey(stage, version, userAgent, key, request) }

    override suspend fun registerOpenPushMessage(request: OpenPushMessageRequest) =
        call { stage, version, userAgent, key -> registerOpenPushMessage(stage, version, userAgent, key, request) }

    override suspend fun getRemoteNotifications(request: PushHistoryRequest) =
        call { stage, version, userAgent, key -> getRemoteNotifications(stage, version, userAgent, key, request) }
}
