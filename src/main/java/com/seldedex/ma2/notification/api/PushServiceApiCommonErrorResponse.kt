package com.seldedex.ma2.notification.api

import com.seldedex.ma2.util.network.MaBaasApiErrorResponse
import com.squareup.moshi.Json

/**
 * Error body of the push service. date, error_msg and error_code are required, so a body lacking
 * them does not parse and the error carries no response. status and device_id are optional.
 */
data class PushServiceApiCommonErrorResponse(
    @Json(name = "date")
    override val date: String,

    @Json(name = "error_msg")
    override val errorMessage: String,

    @Json(name = "error_code")
    override val errorCode: String,

    @Json(name = "status")
    val status: String?,

    @Json(name = "device_id")
    val deviceId: String?
) : MaBaasApiErrorResponse
