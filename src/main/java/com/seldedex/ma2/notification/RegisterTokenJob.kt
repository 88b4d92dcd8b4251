/*
 * Sends the push token (pushSendKey as appToken) to the API together with the device ID, app info
 * and account IDs. The app ID goes in a field named shopAccountAppId rather than appId.
 */
package com.seldedex.ma2.notification

import com.seldedex.ma2.notification.api.RegisterTokenRequest
import com.seldedex.ma2.tools.logging.Plank

/**
 * プッシュトークンを端末IDと紐づけ登録する。
 *
 * [deviceId] が null の場合は [IllegalArgumentException] を発生させる。
 */
@Suppress("DeferredResultUnused")
internal suspend fun NautilusNotification.registerTokenJob(pushSendKey: String, deviceId: String?) {
    Plank.v()

    val response = apiClient.registerToken(
        RegisterTokenRequest(
            appVersion = nautilusAppInfo.appVersion,
            appLocale = nautilusAppInfo.appLocale,
            osVersion = nautilusAppInfo.osVersion,
            shopAccountAppId = shopAccountAppId,
            cId = cId,
            pId = pId,
            baasStage = nautilusConfig.environment.baasStage,
            appToken = pushSendKey,
            deviceId = requireNotNull(deviceId),
        )
    )
    // This is logged only after registerToken returns.
    Plank.v("succeeded:$response")
}
