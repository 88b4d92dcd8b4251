package com.seldedex.ma2.messaging.api

import com.seldedex.ma2.core.DevelopmentEnvironment
import com.seldedex.ma2.core.NautilusAppInfo

/**
 * Client of the in-app message service. A non-2xx answer is thrown as
 * MaBaasApiInvalidStatusCodeException carrying the parsed [MessagingApiCommonErrorResponse], if
 * the body had one.
 */
internal interface MessagingApiClient {

    /**
     * Sent as the X-DearOne-Secret header.
     */
    val apiKey: String

    val developmentEnvironment: DevelopmentEnvironment

    val appInfo: NautilusAppInfo

    /** アプリ内メッセージ取得API */
    suspend fun getInAppMessage(request: GetInAppMessageRequest): GetInAppMessageResponse

    /** アプリ内メッセージログ登録API: a message was shown or tapped. */
    suspend fun registerInAppMessageLog(requestBody: RegisterInAppMessageLogRequest): RegisterInAppMessageLogResponse
}
