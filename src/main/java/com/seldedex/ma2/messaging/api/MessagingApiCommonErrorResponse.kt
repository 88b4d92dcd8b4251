package com.seldedex.ma2.messaging.api

import com.seldedex.ma2.util.network.MaBaasApiErrorResponse
import com.squareup.moshi.Json

/**
 * Error body of the in-app message service. date, error_msg and error_code are required, so a body
 * lacking them does not parse and the error carries no response.
 */
data class MessagingApiCommonErrorResponse(
    @Json(name = "date")
    override val date: String,

    @Json(name = "error_msg")
    override val errorMessage: String,

    @Json(name = "error_code")
    override val errorCode: String,

    @Json(name = "pid")
    val pId: String?
) : MaBaasApiErrorResponse
