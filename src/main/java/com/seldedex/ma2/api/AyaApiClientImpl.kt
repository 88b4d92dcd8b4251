/*
 * Implements the client by building a Retrofit proxy over the injected OkHttpClient and filling
 * each endpoint's stage, version and header arguments from the constructor values. The development
 * environment picks both the host and the stage segment. Both calls share one failure path: an
 * HTTP error status becomes MaBaasApiInvalidStatusCodeException carrying the parsed error body
 * when it can be read, and other failures pass through unchanged.
 */
package com.seldedex.ma2.api

import com.seldedex.ma2.api.login.MemberAuthListRequest
import com.seldedex.ma2.api.login.MemberAuthListResponse
import com.seldedex.ma2.api.registration.UserCodeListRequest
import com.seldedex.ma2.api.registration.UserCodeListResponse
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

internal class AyaApiClientImpl(
    override val apiKey: String,
    override val developmentEnvironment: DevelopmentEnvironment,
    override val appInfo: NautilusAppInfo,
    private val okHttpClient: OkHttpClient,
) : AyaApiClient {
    companion object {
        /**
         * Fills the {version} path segment, so a member lookup posts to /api/<stage>/1/member_auth
         * on the chosen host.
         */
        private const val API_VERSION = "1"

        private const val API_BASE_URL_PRODUCTION = "https://api.example" // 本番
        private const val API_BASE_URL_IM5 = "https://staging-api.example" // IM5
    }

    /**
     * Sandbox environments map to the staging host and public ones to the production host. The
     * when has no else branch, so a new enum value will not compile here until it is mapped.
     */
    private fun getBaseUrl() = when (developmentEnvironment) {
        DevelopmentEnvironment.SANDBOX_PRODUCTION, DevelopmentEnvironment.SANDBOX_STAGING -> API_BASE_URL_IM5
        DevelopmentEnvironment.PUBLIC_STAGING, DevelopmentEnvironment.PUBLIC_PRODUCTION -> API_BASE_URL_PRODUCTION
    }

    /**
     * Builds a fresh Retrofit proxy on each call; only the injected OkHttpClient is shared between
     * calls.
     */
    private fun getAyaApi(): AyaApi {
        val builder = Retrofit.Builder()
            .client(okHttpClient)
            .baseUrl(getBaseUrl())
            .addConverterFactory(
                MoshiConverterFactory.create(
                    Moshi.Builder()
                        .add(KotlinJsonAdapterFactory())
                        .build()
                )
            )
        return builder.build().create(AyaApi::class.java)
    }

    /**
     * ユーザ情報取得API
     * @param request ユーザ情報取得API のリクエストパラメータ
     * @return ユーザ情報取得API のレスポンス
     */
    override suspend fun getMemberAuthList(request: MemberAuthListRequest): MemberAuthListResponse {
        // Catching Throwable also traps coroutine cancellation, but only HttpException is
        // converted below; anything else, cancellation included, leaves through the rethrow.
        return try {
            getAyaApi().getMemberAuthList(
                stage = developmentEnvironment.baasStage,
                apiVersion = API_VERSION,
                appId = appInfo.userAgent,
                apiKey = apiKey,
                request = request,
            )
        } catch (e: Throwable) {
            // HTTP エラーはエラーレスポンスを解析して専用の例外に変換する
            if (e is HttpException) {
                // A 400 whose JSON has date, error_msg and error_code yields that object. An empty
                // body gives null, and an HTML page or JSON missing a required field throws and
                // falls to the null below.
                val errorResponse: MaBaasApiErrorResponse? = try {
                    e.response()?.errorBody()?.source()?.let {
                        Moshi.Builder()
                            .add(KotlinJsonAdapterFactory())
                            .build()
                            .adapter(AyaApiCommonErrorResponse::class.java)
                            .fromJson(it)
                    }
                } catch (ignored: Throwable) {
                    null
                }
                // Thrown even when parsing failed, so callers must handle a null error payload.
                throw MaBaasApiInvalidStatusCodeException(errorResponse)
            }
            throw e
        }
    }

    /**
     * 登録ユーザ情報のPID一覧取得API
     * @param request 登録ユーザ情報のPID一覧取得API のリクエストパラメータ
     * @return 登録ユーザ情報のPID一覧取得API のレスポンス
     */
    override suspend fun getUserCodeList(request: UserCodeListRequest): UserCodeListResponse {
        // Same flow as getMemberAuthList, differing only in the endpoint called and the response
        // type.
        return try {
            getAyaApi().getUserCodeList(
                stage = developmentEnvironment.baasStage,
                apiVersion = API_VERSION,
                appId = appInfo.userAgent,
                apiKey = apiKey,
                request = request,
            )
        } catch (e: Throwable) {
            // HTTP エラーはエラーレスポンスを解析して専用の例外に変換する
            if (e is HttpException) {
                val errorResponse: MaBaasApiErrorResponse? = try {
                    e.response()?.errorBody()?.source()?.let {
                        Moshi.Builder()
                            .add(KotlinJsonAdapterFactory())
                            .build()
                            .adapter(AyaApiCommonErrorResponse::class.java)
                            .fromJson(it)
                    }
                } catch (ignored: Throwable) {
                    null
                }
                throw MaBaasApiInvalidStatusCodeException(errorResponse)
            }
            throw e
        }
    }
}
