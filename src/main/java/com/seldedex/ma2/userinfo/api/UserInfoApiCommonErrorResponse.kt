package com.seldedex.ma2.userinfo.api

import com.seldedex.ma2.util.network.MaBaasApiErrorResponse
import com.squareup.moshi.Json

/**
 * Shape of the error JSON of the user info API; a body lacking a required field yields null.
 */
data class UserInfoApiCommonErrorResponse(
    @Json(name = "date") override val date: String,
    @Json(name = "error_msg") override val errorMessage: String,
    @Json(name = "error_code") override val errorCode: String,
    @Json(name = "pid") val pId: String?
) : MaBaasApiErrorResponse
