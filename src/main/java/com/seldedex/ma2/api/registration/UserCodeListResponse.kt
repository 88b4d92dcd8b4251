/*
 * Response for the user code list call. It holds the shared date and pid from
 * AyaApiCommonNormalResponse, then the user code, PIN code, member data and error details.
 */
package com.seldedex.ma2.api.registration

import com.seldedex.ma2.api.AyaApiCommonNormalResponse
import com.seldedex.ma2.api.login.MemberData
import com.squareup.moshi.Json

data class UserCodeListResponse(
        @Json(name = "date")
        override val date: String,
        @Json(name = "pid")
        override val pId: String,
        @Json(name = "user_cd")
        val userCD: String?,
        @Json(name = "pin_cd")
        val pinCD: String?,
        @Json(name = "member_data")
        val memberData: MemberData?,
        @Json(name = "error_msg")
        val errorMessage: String?,
        @Json(name = "error_code")
        val errorCode: String?
) : AyaApiCommonNormalResponse
