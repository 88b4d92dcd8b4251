/*
 * Implements ContentApiClient over the Retrofit ContentApi, building that proxy on first use from
 * the injected OkHttpClient, a base URL chosen by the environment and a Moshi converter. Every
 * override hands a lambda to call. That lambda receives the environment's stage, API_VERSION, the
 * user agent from appInfo and apiKey, so callers only build request objects. An HttpException from
 * any endpoint becomes MaBaasApiInvalidStatusCodeException carrying the decoded error body, or
 * null when the body cannot be decoded. All other exceptions pass through unchanged, and the lazy
 * proxy is the only state built after construction.
 */
package com.seldedex.ma2.content.api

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

internal class ContentApiClientImpl(
    private val apiKey: String,
    private val developmentEnvironment: DevelopmentEnvironment,
    private val appInfo: NautilusAppInfo,
    private val okHttpClient: OkHttpClient,
) : ContentApiClient {
    companion object {
        /**
         * Fills the {version} path segment, so every request goes to /api/<stage>/1/<operation>.
         */
        private const val API_VERSION = "1"

        private const val API_BASE_URL_PRODUCTION = "https://api.example"
        private const val API_BASE_URL_IM5 = "https://staging-api.example"
    }

    /**
     * Used as an expression, this when must cover every DevelopmentEnvironment value, so adding a
     * value stops compilation until it is mapped here. Both sandbox values share one host.
     */
    private fun getBaseUrl() = when (developmentEnvironment) {
        DevelopmentEnvironment.SANDBOX_PRODUCTION, DevelopmentEnvironment.SANDBOX_STAGING -> API_BASE_URL_IM5
        DevelopmentEnvironment.PUBLIC_STAGING, DevelopmentEnvironment.PUBLIC_PRODUCTION -> API_BASE_URL_PRODUCTION
    }

    /**
     * KotlinJsonAdapterFactory lets Moshi use the constructor defaults of the Kotlin classes, so
     * an absent items field becomes null, while an absent non-null field makes decoding fail.
     */
    private val moshi: Moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()

    /**
     * Built once on first access. Lazy's default mode synchronizes, so concurrent first calls
     * share a single instance.
     */
    private val contentApi: ContentApi by lazy {
        Retrofit.Builder()
            .client(okHttpClient)
            .baseUrl(getBaseUrl())
            .addConverterFactory(MoshiConverterFactory.create(moshi))
            .build()
            .create(ContentApi::class.java)
    }

    /**
     * Runs one call with the stage, version, user agent and key. An HTTP error status becomes
     * MaBaasApiInvalidStatusCodeException with the parsed error body (null when it does not
     * parse); any other failure is rethrown unchanged.
     */
    private suspend fun <T> call(block: suspend ContentApi.(stage: String, version: String, userAgent: String, apiKey: String) -> T): T =
        try {
            // The four values are passed in the order the lambda declares them: stage, version,
            // user agent, key.
            contentApi.block(developmentEnvironment.baasStage, API_VERSION, appInfo.userAgent, apiKey)
        } catch (e: HttpException) {
            val errorResponse: MaBaasApiErrorResponse? = try {
                // With no response or no error body, errorResponse stays null. The body source is
                // read only here.
                e.response()?.errorBody()?.source()?.let {
                    moshi.adapter(ContentApiCommonErrorResponse::class.java).fromJson(it)
                }
            } catch (ignored: Throwable) {
                // A body that is not JSON, or that lacks date, error_msg or error_code, also ends
                // as null, so the status exception is still thrown.
                null
            }
            throw MaBaasApiInvalidStatusCodeException(errorResponse)
        }

    /**
     * Each override forwards its request, plus the four values that call supplies, to the
     * ContentApi function of the same name.
     */
    override suspend fun getCategoryList(request: CategoryListRequest): CategoryListResponse =
        call { stage, version, userAgent, key -> getCategoryList(stage, version, userAgent, key, request) }

    override suspend fun getCommonContentList(request: CommonContentListRequest): ContentListResponse =
        call { stage, version, userAgent, key -> getCommonContentList(stage, version, userAgent, key, request) }

    override suspend fun getPrivateContentList(request: PrivateContentListRequest): ContentListResponse =
        call { stage, version, userAgent, key -> getPrivateContentList(stage, version, userAgent, key, request) }

    override suspend fun getFavoriteShopContentList(request: FavoriteShopContentListRequest): ContentListResponse =
        call { stage, version, userAgent, key -> getFavoriteShopContentList(stage, version, userAgent, key, request) }

    override suspend fun getCommonContentCount(request: CommonContentCountRequest): ContentCountResponse =
        call { stage, version, userAgent, key -> getCommonContentCount(stage, version, userAgent, key, request) }

    override suspend fun getPrivateContentCount(request: PrivateContentCountRequest): ContentCountResponse =
        call { stage, version, userAgent, key -> getPrivateContentCount(stage, version, userAgent, key, request) }

    override suspend fun getFavoriteShopContentCount(request: FavoriteShopContentCountRequest): ContentCountResponse =
        call { stage, version, userAgent, key -> getFavoriteShopContentCount(stage, version, userAgent, key, request) }

    override suspend fun getFavoriteContentList(request: FavoriteContentListRequest): FavoriteContentListResponse =
        call { stage, version, userAgent, key -> getFavoriteContentList(stage, version, userAgent, key, request) }

    override suspend fun setFavoriteContent(request: SetFavoriteContentRequest): SetFavoriteContentResponse =
        call { stage, version, userAgent, key -> setFavoriteContent(stage, version, userAgent, key, request) }

    override suspend fun setContentViewLog(request: SetContentViewLogRequest): SetContentViewLogResponse =
        call { stage, version, userAgent, key -> setContentViewLog(stage, version, userAgent, key, request) }
}
