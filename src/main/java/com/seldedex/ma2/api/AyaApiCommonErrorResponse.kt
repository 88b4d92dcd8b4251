package com.seldedex.ma2.api

import com.seldedex.ma2.util.network.MaBaasApiErrorResponse
import com.squareup.moshi.Json

/**
 * Shape of the error JSON. The date, error_msg and error_code fields are non-null, so a body
 * without one of them fails to parse and yields a null response.
 */
internal data class AyaApiCommonErrorResponse(
    // region MaBaasApiErrorResponse specific fields
    @Json(name = "date")
    override val date: String,
    @Json(name = "error_msg")
    override val errorMessage: String,
    @Json(name = "error_code")
    override val errorCode: String,
    // endregion

    // region Nautilus API common fields
    @Json(name = "pid")
    val pId: String?,
    // endregion
): MaBaasApiErrorResponse
