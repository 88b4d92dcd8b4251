/*
 * Sends the shop API requests. Each public method passes the environment's baasStage, API version
 * "1", appInfo.userAgent, apiKey and the request to the lazily created ShopApi, wrapped in call.
 * One Moshi instance serves both the Retrofit converter and the parsing of error bodies, so both
 * read the same JSON names. On success call returns the result unchanged. On an HttpException it
 * throws MaBaasApiInvalidStatusCodeException holding the parsed ShopApiCommonErrorResponse, or
 * null.
 */
package com.seldedex.ma2.shop.api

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

internal class ShopApiClientImpl(
    override val apiKey: String,
    override val developmentEnvironment: DevelopmentEnvironment,
    override val appInfo: NautilusAppInfo,
    private val okHttpClient: OkHttpClient,
) : ShopApiClient {
    companion object {
        /**
         * Fills the {version} path segment of every endpoint.
         */
        private const val API_VERSION = "1"

        /**
         * Host used by both public environments.
         */
        private const val API_BASE_URL_PRODUCTION = "https://shop.api.example" // 本番
        /**
         * Host used by both sandbox environments.
         */
        private const val API_BASE_URL_IM5 = "https://staging-shop.api.example" // IM5
    }

    /**
     * Both sandbox environments use the staging host and both public ones use production.
     */
    private fun getBaseUrl() = when (developmentEnvironment) {
        // The when has no else, so a new DevelopmentEnvironment value needs a branch here.
        DevelopmentEnvironment.SANDBOX_PRODUCTION, DevelopmentEnvironment.SANDBOX_STAGING -> API_BASE_URL_IM5
        DevelopmentEnvironment.PUBLIC_STAGING, DevelopmentEnvironment.PUBLIC_PRODUCTION -> API_BASE_URL_PRODUCTION
    }

    private val moshi: Moshi = Moshi.Builder()
        .add(KotlinJsonAdapterFactory())
        .build()

    /**
     * Built on the first request and then reused; developmentEnvironment is a val, so the base URL
     * chosen then holds for this client's lifetime.
     */
    private val shopApi: ShopApi by lazy {
        Retrofit.Builder()
            .client(okHttpClient)
            .baseUrl(getBaseUrl())
            .addConverterFactory(MoshiConverterFactory.create(moshi))
            .build()
            .create(ShopApi::class.java)
    }

    /**
     * Each override differs only in the ShopApi method and its types. Arguments go in the order
     * stage, version, User-Agent, secret, body, matching the parameters of ShopApi.
     */
    override suspend fun getShopList(request: ShopListRequest): ShopListResponse = call {
        shopApi.getShopList(developmentEnvironment.baasStage, API_VERSION, appInfo.userAgent, apiKey, request)
    }

    override suspend fun findShop(request: FindShopRequest): FindShopResponse = call {
        shopApi.findShop(developmentEnvironment.baasStage, API_VERSION, appInfo.userAgent, apiKey, request)
    }

    override suspend fun getShopDetail(request: ShopDetailRequest): ShopDetailResponse = call {
        shopApi.getShopDetail(developmentEnvironment.baasStage, API_VERSION, appInfo.userAgent, apiKey, request)
    }

    override suspend fun getShopSearchTagList(request: ShopSearchTagListRequest): ShopSearchTagListResponse = call {
        shopApi.getShopSearchTagList(developmentEnvironment.baasStage, API_VERSION, appInfo.userAgent, apiKey, request)
    }

    override suspend fun getFavoriteShopList(request: FavoriteShopListRequest): FavoriteShopListResponse = call {
        shopApi.getFavoriteShopList(developmentEnvironment.baasStage, API_VERSION, appInfo.userAgent, apiKey, request)
    }

    override suspend fun setFavoriteShop(request: SetFavoriteShopRequest): SetFavoriteShopResponse = call {
        shopApi.setFavoriteShop(developmentEnvironment.baasStage, API_VERSION, appInfo.userAgent, apiKey, request)
    }

    /**
     * Runs one request. An HTTP error status becomes MaBaasApiInvalidStatusCodeException with the
     * error body parsed as ShopApiCommonErrorResponse (null when it is missing or does not parse);
     * any other failure is rethrown unchanged.
     */
    private suspend fun <T> call(block: suspend () -> T): T {
        return try {
            block()
        } catch (e: HttpException) {
            val errorResponse: MaBaasApiErrorResponse? = try {
                e.response()?.errorBody()?.source()?.let {
                    // The body is read from its source with the shared moshi. A body missing date,
                    // error_msg or error_code fails here, because those properties are non-null.
                    moshi.adapter(ShopApiCommonErrorResponse::class.java).fromJson(it)
                }
            } catch (ignored: Throwable) {
                // A failed parse still leads to the status exception, only without a body, so an
                // HTTP error status always ends as MaBaasApiInvalidStatusCodeException.
                null
            }
            throw MaBaasApiInvalidStatusCodeException(errorResponse)
        }
    }
}
