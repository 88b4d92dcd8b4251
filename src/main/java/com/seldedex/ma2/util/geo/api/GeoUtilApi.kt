/*
 * Declares the single POST endpoint that lists a prefecture's municipalities. Retrofit implements
 * it and GeoUtilApiClientImpl calls it.
 */
package com.seldedex.ma2.util.geo.api

import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * Retrofit endpoint of the geo API, after the pattern of api/AyaApi.kt.
 */
internal interface GeoUtilApi {
    /**
     * The parameter named appId is sent as the User-Agent header, and the client passes the app's
     * user agent into it.
     */
    @POST("/api/{stage}/{version}/get_municipality_list")
    suspend fun getMunicipalityList(
        @Path("stage") stage: String,
        @Path("version") apiVersion: String,
        @Header("User-Agent") appId: String,
        @Header("X-DearOne-Secret") apiKey: String,
        @Body request: MunicipalityListRequest,
    ): MunicipalityListResponse
}
