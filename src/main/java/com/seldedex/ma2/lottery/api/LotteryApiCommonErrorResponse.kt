package com.seldedex.ma2.lottery.api

import com.seldedex.ma2.util.network.MaBaasApiErrorResponse
import com.squareup.moshi.Json

/**
 * Shape of the error JSON. date, error_msg and error_code are required, so a body lacking them
 * yields no error response; pid is optional.
 */
internal data class LotteryApiCommonErrorResponse(
    @Json(name = "date") override val date: String,
    @Json(name = "error_msg") override val errorMessage: String,
    @Json(name = "error_code") override val errorCode: String,
    @Json(name = "pid") val pId: String?
) : MaBaasApiErrorResponse
