package com.seldedex.ma2.content.api

import com.seldedex.ma2.util.network.MaBaasApiErrorResponse
import com.squareup.moshi.Json

/**
 * The error JSON of the content API. A body without date, error_msg or error_code does not parse.
 */
internal data class ContentApiCommonErrorResponse(
    @Json(name = "date")
    override val date: String,
    @Json(name = "error_msg")
    override val errorMessage: String,
    @Json(name = "error_code")
    override val errorCode: String,
    @Json(name = "pid")
    val pId: String?,
) : MaBaasApiErrorResponse
