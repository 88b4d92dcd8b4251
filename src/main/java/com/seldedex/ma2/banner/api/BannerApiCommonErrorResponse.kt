package com.seldedex.ma2.banner.api

import com.seldedex.ma2.util.network.MaBaasApiErrorResponse
import com.squareup.moshi.Json

/**
 * Error body of the banner service.
 */
data class BannerApiCommonErrorResponse(
    @Json(name = "date")
    override val date: String,

    @Json(name = "error_msg")
    override val errorMessage: String,

    @Json(name = "error_code")
    override val errorCode: String,

    @Json(name = "pid")
    val pId: String?
) : MaBaasApiErrorResponse
