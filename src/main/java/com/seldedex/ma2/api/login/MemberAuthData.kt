/*
 * Moshi-mapped PIN and birthday, each defaulting to an empty string.
 */
package com.seldedex.ma2.api.login

import com.squareup.moshi.Json

data class MemberAuthData(
    @Json(name = "a_pin_number") val pinNumber: String? = "",
    @Json(name = "a_birthday") val birthDay: String? = ""
)
