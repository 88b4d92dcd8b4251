/*
 * Fetches the server time from the time check endpoint. The base URL comes from the development
 * environment, and a new Retrofit is built on each call with the injected OkHttpClient and a
 * Kotlin-reflection Moshi. The POST goes out with the environment's baasStage and API version "1".
 * An HTTP error status becomes MaBaasApiInvalidStatusCodeException carrying no error body.
 */
package com.seldedex.ma2.server_time.api

import com.seldedex.ma2.core.DevelopmentEnvironment
import com.seldedex.ma2.util.network.MaBaasApiInvalidStatusCodeException
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import okhttp3.OkHttpClient
import retrofit2.HttpException
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

internal class TimeCheckApiClientImpl(
    private val developmentEnvironment: DevelopmentEnvironment,
    private val okHttpClient: OkHttpClient,
) : TimeCheckApiClient {
    companion object {
        private const val API_VERSION = "1"

        private const val API_BASE_URL_PRODUCTION = "https://api.example" // 本番
        private const val API_BASE_URL_IM5 = "https://staging-api.example" // IM5
    }

    /**
     * Sandbox environments go to the staging host and public ones to production. The when has no
     * else, so a new DevelopmentEnvironment value needs a branch here.
     */
    private fun getBaseUrl() = when (developmentEnvironment) {
        DevelopmentEnvironment.SANDBOX_PRODUCTION, DevelopmentEnvironment.SANDBOX_STAGING -> API_BASE_URL_IM5
        DevelopmentEnvironment.PUBLIC_STAGING, DevelopmentEnvironment.PUBLIC_PRODUCTION -> API_BASE_URL_PRODUCTION
    }

    private fun getTimeCheckApi(): TimeCheckApi =
        Retrofit.Builder()
            .client(okHttpClient)
            .baseUrl(getBaseUrl())
            .addConverterFactory(MoshiConverterFactory.create(Moshi.Builder().add(KotlinJsonAdapterFactory()).build()))
            .build()
            .create(TimeCheckApi::class.java)

    /**
     * An HTTP error status becomes MaBaasApiInvalidStatusCodeException; the time check has no error
     * body of its own, so it carries none. Other failures are rethrown unchanged.
     */
    override suspend fun timeCheck(): TimeCheckResponse =
        try {
            getTimeCheckApi().timeCheck(stage = developmentEnvironment.baasStage, apiVersion = API_VERSION)
        } catch (e: HttpException) {
            // Neither the status code nor the error body of e is passed on to the thrown
            // exception.
            throw MaBaasApiInvalidStatusCodeException(null)
        }
}
