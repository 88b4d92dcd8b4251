/*
 * Implements the message client with Retrofit and Moshi. The host comes from the development
 * environment. The Retrofit service is built on the first call over the given OkHttpClient. A
 * single wrapper, call, supplies the stage, version, user agent and key to each endpoint and turns
 * HTTP errors into MaBaasApiInvalidStatusCodeException. Both public methods pass their request
 * through that wrapper and do nothing else.
 */
package com.seldedex.ma2.messaging.api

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
 * The OkHttpClient comes from the caller, so timeouts and interceptors are set outside this class.
 */
internal class MessagingApiClientImpl(
    override val apiKey: String,
    override val developmentEnvironment: DevelopmentEnvironment,
    override val appInfo: NautilusAppInfo,
    private val okHttpClient: OkHttpClient,
) : MessagingApiClient {
    companion object {
        /**
         * Fills {version} in every path, so each request goes to /api/<stage>/1/<endpoint>.
         */
        private const val API_VERSION = "1"

        private const val API_BASE_URL_PRODUCTION = "https://iam.api.example" // 本番
        private const val API_BASE_URL_IM5 = "https://iam.staging-api.example" // IM5
    }

    /**
     * The when has no else branch, so it must cover every environment to compile. Both sandbox
     * environments share one host, and both public environments share the other.
     */
    private fun getBaseUrl() = when (developmentEnvironment) {
        DevelopmentEnvironment.SANDBOX_PRODUCTION, DevelopmentEnvironment.SANDBOX_STAGING -> API_BASE_URL_IM5
        DevelopmentEnvironment.PUBLIC_STAGING, DevelopmentEnvironment.PUBLIC_PRODUCTION -> API_BASE_URL_PRODUCTION
    }

    /**
     * Used both by the converter and for error bodies, so both are parsed with the same
     * reflection-based Kotlin adapters.
     */
    private val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()

    /**
     * Built on first use, which is when the base URL is read; developmentEnvironment is a val, so
     * the host never changes afterwards.
     */
    private val api: MessagingApi by lazy {
        Retrofit.Builder()
            .client(okHttpClient)
            .baseUrl(getBaseUrl())
            .addConverterFactory(MoshiConverterFactory.create(moshi))
            .build()
            .create(MessagingApi::class.java)
    }

    /**
     * Runs one call with the stage, version and headers that every endpoint takes. An HTTP error
     * becomes MaBaasApiInvalidStatusCodeException with the parsed error body (null when the body
     * is missing or is not the common error JSON); any other failure is rethrown unchanged.
     */
    private suspend fun <T> call(block: suspend MessagingApi.(stage: String, version: String, userAgent: String, apiKey: String) -> T): T =
        try {
            // The stage comes from baasStage rather than from the host, so the host and the stage
            // are chosen separately.
            api.block(developmentEnvironment.baasStage, API_VERSION, appInfo.userAgent, apiKey)
        } catch (e: HttpException) {
            val errorResponse: MaBaasApiErrorResponse? = try {
                // With no response or no error body, the chain gives null and the exception
                // carries no body.
                e.response()?.errorBody()?.source()?.let {
                    moshi.adapter(MessagingApiCommonErrorResponse::class.java).fromJson(it)
                }
            } catch (ignored: Throwable) {
                // A body that is not the common error JSON is dropped so the status error itself
                // is still thrown.
                null
            }
            // Only the parsed body is passed on; the HTTP status code and the HttpException are
            // not.
            throw MaBaasApiInvalidStatusCodeException(errorResponse)
        }

    /**
     * For example, in PUBLIC_PRODUCTION this posts the request to
     * /api/<baasStage>/1/get_inapp_message on the production host.
     */
    override suspend fun getInAppMessage(request: GetInAppMessageRequest) =
        call { stage, version, userAgent, key -> getInAppMessage(stage, version, userAgent, key, request) }

    override suspend fun registerInAppMessageLog(requestBody: RegisterInAppMessageLogRequest) =
        call { stage, version, userAgent, key -> registerInAppMessageLog(stage, version, userAgent, key, requestBody) }
}
