/*
 * Moshi-mapped member state, type and point balance nested in the response.
 */
package com.seldedex.ma2.api.login

import com.squareup.moshi.Json

data class MemberData(
    @Json(name = "state") val state: Int,
    @Json(name = "member_type") val memberType: Int,
    @Json(name = "point_balance") val pointBalance: Int
)
