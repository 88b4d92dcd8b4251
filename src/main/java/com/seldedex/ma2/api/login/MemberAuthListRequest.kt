/*
 * Request body that Moshi serializes for the member-auth list call. It carries the shared
 * AyaApiCommonRequest fields plus a member number and a nested MemberAuthData.
 */
package com.seldedex.ma2.api.login

import com.seldedex.ma2.api.AyaApiCommonRequest
import com.squareup.moshi.Json

data class MemberAuthListRequest(
    @Json(name = "a_app_version") override val appVersion: String,
    @Json(name = "n_device_type") override val deviceType: Int= 2,
    @Json(name = "a_app_locale") override val appLocale: String,
    @Json(name = "a_os_version") override val osVersion: String,
    @Json(name = "n_shop_account_app_id") override val shopAccountAppId: Int,
    @Json(name = "a_cid") override val cId: String?,
    @Json(name = "a_pid") override val pId: String,
    @Json(name = "a_member_number") val memberNumber: String,
    @Json(name = "ara_member_auth_data") val memberAuthData: MemberAuthData
): AyaApiCommonRequest
