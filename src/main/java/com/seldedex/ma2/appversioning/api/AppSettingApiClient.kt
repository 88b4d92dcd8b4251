package com.seldedex.ma2.appversioning.api

import com.seldedex.ma2.core.DevelopmentEnvironment
import com.seldedex.ma2.core.NautilusAppInfo

/**
 * Client of the app setting server. The key, environment and app info are supplied by the
 * implementation and sent as headers and path segments on every call.
 */
interface AppSettingApiClient {

    val apiKey: String

    val developmentEnvironment: DevelopmentEnvironment

    val appInfo: NautilusAppInfo

    /**
     * アプリバージョンチェックAPI
     * @param request アプリバージョンチェックAPI のリクエストパラメータ
     * @return アプリバージョンチェックAPI のレスポンス
     */
    suspend fun checkAppVersion(request: CheckAppVersionRequest): CheckAppVersionResponse
}
