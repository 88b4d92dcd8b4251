package com.seldedex.ma2.util.geo.api

/**
 * Client of the geo API. A non-2xx answer is thrown as MaBaasApiInvalidStatusCodeException with a
 * [GeoUtilApiCommonErrorResponse].
 */
interface GeoUtilApiClient {
    suspend fun getMunicipalityList(request: MunicipalityListRequest): MunicipalityListResponse
}
