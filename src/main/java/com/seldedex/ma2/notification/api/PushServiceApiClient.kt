package com.seldedex.ma2.notification.api

import com.seldedex.ma2.core.DevelopmentEnvironment
import com.seldedex.ma2.core.NautilusAppInfo

/**
 * Client of the push service. A non-2xx answer is thrown as MaBaasApiInvalidStatusCodeException
 * carrying the parsed [PushServiceApiCommonErrorResponse], if the body had one.
 */
internal interface PushServiceApiClient {

    /**
     * Sent as the X-DearOne-Secret header.
     */
    val apiKey: String

    val developmentEnvironment: DevelopmentEnvironment

    val appInfo: NautilusAppInfo

    /** 端末登録API */
    suspend fun registerDevice(request: RegisterDeviceRequest): RegisterDeviceResponse

    /** トークン登録API */
    suspend fun registerToken(request: RegisterTokenRequest): RegisterTokenResponse

    /** 配信対象キー登録API */
    suspend fun registerPushTargetKey(request: RegisterPushTargetKeyRequest): RegisterPushTargetKeyResponse

    /** プッシュ開封API */
    suspend fun registerOpenPushMessage(request: OpenPushMessageRequest): OpenPushMessageResponse

    /** プッシュ履歴取得API */
    suspend fun getRemoteNotifications(request: PushHistoryRequest): PushHistoryResponse
}
