package com.seldedex.ma2.userinfo.api

import com.seldedex.ma2.core.DevelopmentEnvironment
import com.seldedex.ma2.core.NautilusAppInfo

/**
 * Client of the user info API. A non-2xx answer is thrown as MaBaasApiInvalidStatusCodeException.
 */
internal interface UserInfoApiClient {

    val apiKey: String

    val developmentEnvironment: DevelopmentEnvironment

    val appInfo: NautilusAppInfo

    /** ユーザー属性取得API */
    suspend fun getMemberAttribute(request: CommonUserInfoRequest): GetMemberAttributeResponse

    /** ユーザー属性更新API */
    suspend fun setMemberAttribute(request: SetMemberAttributeRequest): UserInfoCommonResponse

    /** アンケート取得API */
    suspend fun getEnqueteData(request: CommonUserInfoRequest): GetEnqueteDataResponse

    /** アンケート回答API */
    suspend fun setEnqueteAnswer(request: SetEnqueteAnswerRequest): UserInfoCommonResponse
}
