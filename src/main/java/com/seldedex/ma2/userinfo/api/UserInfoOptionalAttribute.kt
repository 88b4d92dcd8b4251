package com.seldedex.ma2.userinfo.api

import com.squareup.moshi.Json

/**
 * The optional attributes as the user info API sends and receives them.
 */
data class UserInfoOptionalAttribute(
    @Json(name = "option1") val option1: String? = null,
    @Json(name = "option2") val option2: String? = null,
    @Json(name = "option3") val option3: String? = null,
    @Json(name = "option4") val option4: String? = null,
    @Json(name = "option5") val option5: String? = null,
    @Json(name = "option6") val option6: String? = null,
    @Json(name = "option7") val option7: String? = null,
    @Json(name = "option8") val option8: String? = null,
    @Json(name = "option9") val option9: String? = null,
    @Json(name = "option10") val option10: String? = null
)
