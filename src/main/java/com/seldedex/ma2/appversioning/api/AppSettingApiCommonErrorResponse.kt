/*
 * Moshi mapping of the app-settings API error body, which AppSettingApiClientImpl parses from
 * non-2xx responses, binding its snake_case keys onto MaBaasApiErrorResponse fields.
 */
package com.seldedex.ma2.appversioning.api

import com.seldedex.ma2.util.network.MaBaasApiErrorResponse
import com.squareup.moshi.Json

data class AppSettingApiCommonErrorResponse(
    @Json(name = "date")
    override val date: String,

    @Json(name = "error_msg")
    override val errorMessage: String,

    @Json(name = "error_code")
    override val errorCode: String,

    @Json(name = "pid")
    val pId: String?
) : MaBaasApiErrorResponse
