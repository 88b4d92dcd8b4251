package com.seldedex.ma2.shop.api

import com.seldedex.ma2.util.network.MaBaasApiErrorResponse
import com.squareup.moshi.Json

/**
 * Shape of the error JSON of the shop API. date, error_msg and error_code are required, so a body
 * without one of them fails to parse; pid is optional.
 */
data class ShopApiCommonErrorResponse(
    @Json(name = "date")
    override val date: String,
    @Json(name = "error_msg")
    override val errorMessage: String,
    @Json(name = "error_code")
    override val errorCode: String,
    @Json(name = "pid")
    val pId: String?,
) : MaBaasApiErrorResponse
