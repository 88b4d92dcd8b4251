/*
 * Response body that Moshi reads for the member-auth list call. It adds nullable member number,
 * member data and error fields to the common response.
 */
package com.seldedex.ma2.api.login

import com.seldedex.ma2.api.AyaApiCommonNormalResponse
import com.squareup.moshi.Json

data class MemberAuthListResponse(
    @Json(name = "date") override val date: String,
    @Json(name = "pid") override val pId: String,
    @Json(name = "member_number") val memberNumber: String?,
    @Json(name = "member_data") val memberData: MemberData?,
    @Json(name = "error_msg") val errorMessage: String?,
    @Json(name = "error_code") val errorCode: String?
): AyaApiCommonNormalResponse
