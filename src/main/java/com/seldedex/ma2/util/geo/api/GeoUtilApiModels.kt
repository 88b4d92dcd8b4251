/*
 * Wire classes of the geo API. The request sends the common envelope plus a prefecture code, and
 * the response lists municipality ids and names. The error class implements
 * MaBaasApiErrorResponse, so MaBaasApiInvalidStatusCodeException can carry it, and GeoUtilApiError
 * holds the same fields with the date as a NautilusZonedDateTime.
 */
package com.seldedex.ma2.util.geo.api

import com.seldedex.ma2.core.datetime.NautilusZonedDateTime
import com.seldedex.ma2.util.network.MaBaasApiErrorResponse
import com.squareup.moshi.Json

/** Request of get_municipality_list: the envelope and the prefecture's code. */
data class MunicipalityListRequest(
    @Json(name = "a_app_version") val version: String,
    @Json(name = "n_device_type") val deviceType: Int = 2,
    @Json(name = "a_app_locale") val lang: String,
    @Json(name = "a_os_version") val os: String,
    @Json(name = "n_shop_account_app_id") val shopAccountAppId: Int,
    @Json(name = "a_cid") val cId: String,
    @Json(name = "a_pid") val pId: String,
    @Json(name = "n_prefecture_code") val prefectureCode: Int,
)

/**
 * Unlike the user info responses, pid is non-null here, so a response without it fails to parse.
 * items may be absent.
 */
data class MunicipalityListResponse(
    @Json(name = "date") val date: String,
    @Json(name = "pid") val pId: String,
    @Json(name = "items") val items: List<MunicipalityListItemResponse>?,
)

/**
 * Only municipality_id is required, and municipality_name may be null.
 */
data class MunicipalityListItemResponse(
    @Json(name = "municipality_id") val municipalityId: Int,
    @Json(name = "municipality_name") val municipalityName: String?,
)

/**
 * Parsed from the error body by GeoUtilApiClientImpl. A body missing date, error_msg or error_code
 * fails to parse, and the exception then carries null.
 */
data class GeoUtilApiCommonErrorResponse(
    @Json(name = "date") override val date: String,
    @Json(name = "error_msg") override val errorMessage: String,
    @Json(name = "error_code") override val errorCode: String,
    @Json(name = "pid") val pId: String?,
) : MaBaasApiErrorResponse

/** The error body of a geo API call, with date held as a NautilusZonedDateTime. */
data class GeoUtilApiError(
    val date: NautilusZonedDateTime,
    val errorMessage: String,
    val errorCode: String,
    val pId: String?,
)
