/*
 * Holds the PIN number for a registration request, which Moshi serializes under the a_pin_number
 * key.
 */
package com.seldedex.ma2.api.registration

import com.squareup.moshi.Json

data class MemberRegisterData(
        @Json(name = "a_pin_number")
        val pinNumber: String? = ""
)
