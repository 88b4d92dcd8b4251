/*
 * Defines the two lookup calls the rest of the module makes. An implementation's three properties
 * supply the stage, version and header arguments that the Retrofit interface needs, so callers
 * pass only the request.
 */
package com.seldedex.ma2.api

import com.seldedex.ma2.api.login.MemberAuthListRequest
import com.seldedex.ma2.api.login.MemberAuthListResponse
import com.seldedex.ma2.api.registration.UserCodeListRequest
import com.seldedex.ma2.api.registration.UserCodeListResponse
import com.seldedex.ma2.core.DevelopmentEnvironment
import com.seldedex.ma2.core.NautilusAppInfo

internal interface AyaApiClient {

    /**
     * Sent as the secret header value on every request.
     */
    val apiKey: String

    /**
     * Chooses both the base host and the stage path segment.
     */
    val developmentEnvironment: DevelopmentEnvironment

    val appInfo: NautilusAppInfo

    /**
     * ユーザ情報取得API
     * @param request ユーザ情報取得API のリクエストパラメータ
     * @return ユーザ情報取得API のレスポンス
     */
    suspend fun getMemberAuthList(request: MemberAuthListRequest): MemberAuthListResponse

    /**
     * 登録ユーザ情報のPID一覧取得APIのエンドポイント
     * @param request 登録ユーザ情報のPID一覧取得API のリクエストパラメータ
     * @return 登録ユーザ情報のPID一覧取得API のレスポンス
     */
    suspend fun getUserCodeList(request: UserCodeListRequest): UserCodeListResponse
}
