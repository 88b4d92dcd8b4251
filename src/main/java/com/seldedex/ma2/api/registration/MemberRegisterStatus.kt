/*
 * Groups the result of a registration: user code, PIN, member state, type and points, and error
 * details. Every field is nullable.
 */
package com.seldedex.ma2.api.registration

data class MemberRegisterStatus(
        val userCode: String?,
        val pinCode: String?,
        val memberState: Int?,
        val memberType: Int?,
        val memberPoint: Int?,
        val errorMessage: String?,
        val errorCode: String?
)
