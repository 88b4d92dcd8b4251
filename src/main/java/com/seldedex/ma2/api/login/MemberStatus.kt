/*
 * Unannotated, all-nullable holder for member number, state, type, points and errors.
 */
package com.seldedex.ma2.api.login

data class MemberStatus(
    val memberNumber: String?,
    val memberState: Int?,
    val memberType: Int?,
    val memberPoint: Int?,
    val errorMessage: String?,
    val errorCode: String?
)
