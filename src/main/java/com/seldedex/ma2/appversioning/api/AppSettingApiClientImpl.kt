/*
 * Posts the version-check request to the app-settings API through Retrofit with Moshi, and turns
 * HTTP error statuses into MaBaasApiInvalidStatusCodeException carrying the parsed error body when
 * it can be read. The base URL follows the development environment. A new Retrofit service is
 * built on every access of appSettingApi, once per checkAppVersion call.
 */
package com.seldedex.ma2.appversioning.api

import com.seldedex.ma2.core.DevelopmentEnvironment
import com.seldedex.ma2.core.NautilusAppInfo
import com.seldedex.ma2.util.network.MaBaasApiInvalidStatusCodeException
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import okhttp3.OkHttpClient
import retrofit2.HttpException
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

class AppSettingApiClientImpl(
    override val apiKey: String,
    override val developmentEnvironment: DevelopmentEnvironment,
    override val appInfo: NautilusAppInfo,
    private val okHttpClient: OkHttpClient
) : AppSettingApiClient {
    companion object {
        private const val API_BASE_URL_PRODUCTION = "https://as.api.example"
        private const val API_BASE_URL_IM5 = "https://as5.dev.example/"
        private const val API_VERSION = "1"
    }

    /**
     * Both sandbox environments use the dev host and both public ones the production host; the
     * when is an expression, so a new environment value needs a branch here to compile.
     */
    private val baseUrl: String
       get() = when (developmentEnvironment) {
            DevelopmentEnvironment.SANDBOX_STAGING -> API_BASE_URL_IM5
            DevelopmentEnvironment.SANDBOX_PRODUCTION -> API_BASE_URL_IM5
            DevelopmentEnvironment.PUBLIC_STAGING -> API_BASE_URL_PRODUCTION
            DevelopmentEnvironment.PUBLIC_PRODUCTION -> API_BASE_URL_PRODUCTION
        }

    override suspend fun checkAppVersion(request: CheckAppVersionRequest): CheckAppVersionResponse {
        return try {
            // Arguments follow AppSettingApi's declared order, and apiKey fills two of its
            // parameters.
            appSettingApi.checkAppVersion(
                    developmentEnvironment.baasStage,
                    API_VERSION,
                    appInfo.userAgent,
                    apiKey, apiKey,
                    request
            )
        } catch (throwable: Throwable) {
            // Only non-2xx responses surfaced as HttpException are converted; network, timeout and
            // parsing failures are rethrown unchanged.
            if (throwable is HttpException) {
                val errorResponse = try {
                    val responseJsonAdapter = Moshi.Builder()
                            .add(KotlinJsonAdapterFactory())
                            .build()
                            .adapter(AppSettingApiCommonErrorResponse::class.java)
                    // A missing response or error body yields null without parsing.
                    throwable.response()?.errorBody()?.source()?.let {
                        responseJsonAdapter.fromJson(it)
                    }
                } catch (_: Throwable) {
                    // An unreadable error body is swallowed so that the status exception is still
                    // thrown, just with a null payload.
                    null
                }
                throw MaBaasApiInvalidStatusCodeException(errorResponse)
            } else {
                throw throwable
            }
        }
    }

    /**
     * Getter, not a stored value: each access builds a new Moshi and Retrofit with the current
     * baseUrl.
     */
    private val appSettingApi
        get() = Retrofit.Builder()
                .client(okHttpClient)
                .baseUrl(baseUrl)
                .addConverterFactory(MoshiConverterFactory.create(
                        Moshi.Builder()
                                .add(KotlinJsonAdapterFactory())
                                .build()))
                .build()
                .create(AppSettingApi::class.java)
}
