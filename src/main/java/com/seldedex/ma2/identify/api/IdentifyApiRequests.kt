package com.seldedex.ma2.identify.api

import com.seldedex.ma2.util.network.MaBaasApiRequestInterface
import com.squareup.moshi.Json

/** Request of get_pid: the envelope alone; cId and pId are empty until the server issued them. */
internal data class GetPIdRequest(
    @Json(name = "a_app_version") override val appVersion: String,
    @Json(name = "n_device_type") override val deviceType: Int = 2,
    @Json(name = "a_app_locale") override val appLocale: String,
    @Json(name = "a_os_version") override val osVersion: String,
    @Json(name = "n_shop_account_app_id") override val shopAccountAppId: Int,
    @Json(name = "a_cid") override val cId: String?,
    @Json(name = "a_pid") override val pId: String,
) : MaBaasApiRequestInterface

internal data class GetPIdResponse(
    @Json(name = "date") val date: String,
    @Json(name = "pid") val pId: String,
    @Json(name = "cid") val cId: String,
)

/** Request of set_manage_code. */
internal data class SetManageCodeRequest(
    @Json(name = "a_app_version") override val appVersion: String,
    @Json(name = "n_device_type") override val deviceType: Int = 2,
    @Json(name = "a_app_locale") override val appLocale: String,
    @Json(name = "a_os_version") override val osVersion: String,
    @Json(name = "n_shop_account_app_id") override val shopAccountAppId: Int,
    @Json(name = "a_cid") override val cId: String?,
    @Json(name = "a_pid") override val pId: String,
    @Json(name = "a_user_id") val userId: String,
    @Json(name = "a_manage_code") val manageCode: String,
) : MaBaasApiRequestInterface

/**
 * Answer of set_manage_code: [pId] is the pId that the manage code belongs to, which is another
 * one than the request's when the code was set before from another install.
 */
internal data class SetManageCodeResponse(
    @Json(name = "date") val date: String,
    @Json(name = "pid") val pId: String,
    @Json(name = "result") val result: Boolean,
)

internal data class IdentifyApiCommonErrorResponse(
    @Json(name = "date") override val date: String,
    @Json(name = "error_msg") override val errorMessage: String,
    @Json(name = "error_code") override val errorCode: String,
    @Json(name = "pid") val pId: String?,
) : com.seldedex.ma2.util.network.MaBaasApiErrorResponse
