/*
 * Implements UserInfoApiClient over Retrofit. A lazily built UserInfoApi picks its host from the
 * development environment. Each of the four methods passes the environment's stage, API version
 * "1", the app's user agent and the API key through the shared call wrapper. The wrapper turns
 * Retrofit's HttpException into MaBaasApiInvalidStatusCodeException by parsing the error body with
 * the same Moshi instance that converts the bodies.
 */
package com.seldedex.ma2.userinfo.api

import com.seldedex.ma2.core.DevelopmentEnvironment
import com.seldedex.ma2.core.NautilusAppInfo
import com.seldedex.ma2.util.network.MaBaasApiInvalidStatusCodeException
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import okhttp3.OkHttpClient
import retrofit2.HttpException
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

/**
 * okHttpClient is used as given, so its interceptors and connection pool apply to every call.
 */
internal class UserInfoApiClientImpl(
    override val apiKey: String,
    override val developmentEnvironment: DevelopmentEnvironment,
    override val appInfo: NautilusAppInfo,
    private val okHttpClient: OkHttpClient,
) : UserInfoApiClient {
    companion object {
        private const val API_VERSION = "1"

        private const val API_BASE_URL_PRODUCTION = "https://api.example" // 本番
        private const val API_BASE_URL_IM5 = "https://staging-api.example" // IM5
    }

    /**
     * KotlinJsonAdapterFactory lets Moshi build the data classes by reflection. This one instance
     * serves both the Retrofit converter and the error body parsing.
     */
    private val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()

    /**
     * Both sandbox environments use the staging host and both public ones use production.
     */
    private val userInfoApi: UserInfoApi by lazy {
        // The when has no else branch, so a new DevelopmentEnvironment value stops compilation
        // here until it is mapped to a host.
        val baseUrl = when (developmentEnvironment) {
            DevelopmentEnvironment.SANDBOX_PRODUCTION, DevelopmentEnvironment.SANDBOX_STAGING -> API_BASE_URL_IM5
            DevelopmentEnvironment.PUBLIC_STAGING, DevelopmentEnvironment.PUBLIC_PRODUCTION -> API_BASE_URL_PRODUCTION
        }
        // Built on the first request and reused for every later one.
        Retrofit.Builder()
            .client(okHttpClient)
            .baseUrl(baseUrl)
            .addConverterFactory(MoshiConverterFactory.create(moshi))
            .build()
            .create(UserInfoApi::class.java)
    }

    /**
     * Stage and version fill the path, so version "1" gives /api/<stage>/1/get_member_attribute.
     */
    override suspend fun getMemberAttribute(request: CommonUserInfoRequest) = call {
        userInfoApi.getMemberAttribute(developmentEnvironment.baasStage, API_VERSION, appInfo.userAgent, apiKey, request)
    }

    override suspend fun setMemberAttribute(request: SetMemberAttributeRequest) = call {
        userInfoApi.setMemberAttribute(developmentEnvironment.baasStage, API_VERSION, appInfo.userAgent, apiKey, request)
    }

    override suspend fun getEnqueteData(request: CommonUserInfoRequest) = call {
        userInfoApi.getEnqueteData(developmentEnvironment.baasStage, API_VERSION, appInfo.userAgent, apiKey, request)
    }

    override suspend fun setEnqueteAnswer(request: SetEnqueteAnswerRequest) = call {
        userInfoApi.setEnqueteAnswer(developmentEnvironment.baasStage, API_VERSION, appInfo.userAgent, apiKey, request)
    }

    /**
     * An HTTP error status becomes MaBaasApiInvalidStatusCodeException with the parsed error body
     * (null when it is missing or does not parse); other failures are rethrown unchanged.
     */
    private inline fun <T> call(block: () -> T): T = try {
        // Because call is inline, this block may call the suspending Retrofit methods from inside
        // the suspending overrides.
        block()
    } catch (e: HttpException) {
        // A failure while reading or parsing the error body is swallowed, so the caller still gets
        // the status exception rather than a parse error.
        val errorResponse = try {
            // A response without an error body leaves errorResponse null.
            e.response()?.errorBody()?.source()?.let {
                moshi.adapter(UserInfoApiCommonErrorResponse::class.java).fromJson(it)
            }
        } catch (ignored: Throwable) {
            null
        }
        throw MaBaasApiInvalidStatusCodeException(errorResponse)
    }
}
