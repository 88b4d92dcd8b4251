/*
 * Implements CouponApiClient over a Retrofit proxy of CouponApi. The proxy is built on first use
 * from the injected OkHttpClient, a base URL chosen from the development environment, and one
 * Moshi instance. Each public method hands a lambda to call, and call fills in the stage,
 * API_VERSION, the app's user agent and the API key, so request objects hold only body fields.
 * When Retrofit throws HttpException for an error status, call turns it into
 * MaBaasApiInvalidStatusCodeException. The same Moshi instance parses the error body, so error
 * bodies follow the same parsing rules as successful responses.
 */
package com.seldedex.ma2.coupon.api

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
 * All four arguments are fixed at construction. The environment and key therefore cannot change
 * for the life of this client.
 */
internal class CouponApiClientImpl(
    private val apiKey: String,
    private val developmentEnvironment: DevelopmentEnvironment,
    private val appInfo: NautilusAppInfo,
    private val okHttpClient: OkHttpClient,
) : CouponApiClient {
    companion object {
        /**
         * Filled into the {version} path segment of every endpoint.
         */
        private const val API_VERSION = "1"

        private const val API_BASE_URL_PRODUCTION = "https://api.example" // 本番
        private const val API_BASE_URL_IM5 = "https://staging-api.example" // IM5
    }

    /**
     * As an expression, this when must cover every DevelopmentEnvironment constant, so adding a
     * constant fails to compile until it is mapped here.
     */
    private fun getBaseUrl() = when (developmentEnvironment) {
        // Both sandbox environments share one host. They still differ through the stage path
        // segment, which comes from baasStage and not from this URL.
        DevelopmentEnvironment.SANDBOX_PRODUCTION, DevelopmentEnvironment.SANDBOX_STAGING -> API_BASE_URL_IM5
        DevelopmentEnvironment.PUBLIC_STAGING, DevelopmentEnvironment.PUBLIC_PRODUCTION -> API_BASE_URL_PRODUCTION
    }

    /**
     * KotlinJsonAdapterFactory makes Moshi respect Kotlin defaults and non-null types. A missing
     * non-null field such as count or coupon_id therefore fails the parse instead of yielding
     * null.
     */
    private val moshi: Moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()

    /**
     * Lazy, so the base URL is read and Retrofit is built on the first API call, not when the
     * object is constructed.
     */
    private val couponApi: CouponApi by lazy {
        Retrofit.Builder()
            .client(okHttpClient)
            .baseUrl(getBaseUrl())
            .addConverterFactory(MoshiConverterFactory.create(moshi))
            .build()
            .create(CouponApi::class.java)
    }

    /**
     * Runs one call with the stage, version, user agent and key. An HTTP error status becomes
     * MaBaasApiInvalidStatusCodeException with the parsed error body (null when it does not
     * parse); any other failure is rethrown unchanged.
     */
    private suspend fun <T> call(block: suspend CouponApi.(stage: String, version: String, userAgent: String, apiKey: String) -> T): T =
        try {
            // block is an extension on CouponApi, so an endpoint name inside each lambda resolves
            // to the proxy's method. That method receives the four values supplied here.
            couponApi.block(developmentEnvironment.baasStage, API_VERSION, appInfo.userAgent, apiKey)
        } catch (e: HttpException) {
            val errorResponse: MaBaasApiErrorResponse? = try {
                // If there is no response or no error body, the safe calls give null, and the
                // exception is then thrown with a null error response.
                e.response()?.errorBody()?.source()?.let {
                    // Parsing fails when date, error_msg or error_code is missing, because they
                    // are non-null. The catch below turns that failure into null.
                    moshi.adapter(CouponApiCommonErrorResponse::class.java).fromJson(it)
                }
            } catch (ignored: Throwable) {
                // Any problem while reading or parsing the error body is dropped here, so the
                // status error is still reported.
                null
            }
            // Only the parsed body, or null, is handed on. Network and success-body parse failures
            // do not reach this catch and propagate unchanged.
            throw MaBaasApiInvalidStatusCodeException(errorResponse)
        }

    /**
     * Each override below has this shape: call fills the lambda's four parameters, the request is
     * captured, and the named endpoint on CouponApi is called.
     */
    override suspend fun getCategoryList(request: CategoryListRequest): CategoryListResponse =
        call { stage, version, userAgent, key -> getCategoryList(stage, version, userAgent, key, request) }

    override suspend fun getCouponForViewList(request: CouponForViewListRequest): CouponListResponse =
        call { stage, version, userAgent, key -> getCouponForViewList(stage, version, userAgent, key, request) }

    override suspend fun getCommonCouponList(request: CommonCouponListRequest): CouponListResponse =
        call { stage, version, userAgent, key -> getCommonCouponList(stage, version, userAgent, key, request) }

    override suspend fun getPrivateCouponList(request: PrivateCouponListRequest): CouponListResponse =
        call { stage, version, userAgent, key -> getPrivateCouponList(stage, version, userAgent, key, request) }

    override suspend fun getFavoriteShopCouponList(request: FavoriteShopCouponListRequest): CouponListResponse =
        call { stage, version, userAgent, key -> getFavoriteShopCouponList(stage, version, userAgent, key, request) }

    override suspend fun getPrizeCouponList(request: PrizeCouponListRequest): CouponListResponse =
        call { stage, version, userAgent, key -> getPrizeCouponList(stage, version, userAgent, key, request) }

    /**
     * The four count overrides differ only in the endpoint they name, since their request and
     * response types are the same.
     */
    override suspend fun getCommonCouponCount(request: CommonCouponCountRequest): CouponCountResponse =
        call { stage, version, userAgent, key -> getCommonCouponCount(stage, version, userAgent, key, request) }

    override suspend fun getPrivateCouponCount(request: PrivateCouponCountRequest): CouponCountResponse =
        call { stage, version, userAgent, key -> getPrivateCouponCount(stage, version, userAgent, key, request) }

    override suspend fun getFavoriteShopCouponCount(request: FavoriteShopCouponCountRequest): CouponCountResponse =
        call { stage, version, userAgent, key -> getFavoriteShopCouponCount(stage, version, userAgent, key, request) }

    override suspend fun getPrizeCouponCount(request: PrizeCouponCountRequest): CouponCountResponse =
        call { stage, version, userAgent, key -> getPrizeCouponCount(stage, version, userAgent, key, request) }

    override suspend fun getFavoriteCouponList(request: FavoriteCouponListRequest): FavoriteCouponListResponse =
        call { stage, version, userAgent, key -> getFavoriteCouponList(stage, version, userAgent, key, request) }

    override suspend fun getCouponDetail(request: CouponDetailRequest): CouponApiCommonCouponNormalResponse =
        call { stage, version, userAgent, key -> getCouponDetail(stage, version, userAgent, key, request) }

    override suspend fun setFavoriteCoupon(request: SetFavoriteCouponRequest): SetFavoriteCouponResponse =
        call { stage, version, userAgent, key -> setFavoriteCoupon(stage, version, userAgent, key, request) }

    override suspend fun setCouponViewLog(request: SetCouponViewLogRequest): SetCouponViewLogResponse =
        call { stage, version, userAgent, key -> setCouponViewLog(stage, version, userAgent, key, request) }

    /**
     * useCoupon and useCouponMulti return the same response type and differ only in their request
     * and path.
     */
    override suspend fun useCoupon(request: UseCouponRequest): UseCouponResponse =
        call { stage, version, userAgent, key -> useCoupon(stage, version, userAgent, key, request) }

    override suspend fun useCouponMulti(request: UseCouponMultiRequest): UseCouponResponse =
        call { stage, version, userAgent, key -> useCouponMulti(stage, version, userAgent, key, request) }

    override suspend fun publishPrizeCoupon(request: PublishPrizeCouponRequest): PublishPrizeCouponResponse =
        call { stage, version, userAgent, key -> publishPrizeCoupon(stage, version, userAgent, key, request) }
}
