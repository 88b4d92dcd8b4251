/*
 * Registers this device with the notification API, using pId as the push target key. App info,
 * account IDs and the stage come from the NautilusNotification receiver.
 */
package com.seldedex.ma2.notification

import com.seldedex.ma2.core.RegistrationTarget
import com.seldedex.ma2.notification.api.RegisterPushTargetKeyRequest
import com.seldedex.ma2.tools.logging.Plank

/**
 * pId を登録キーとして端末IDと紐づけ登録する。
 *
 * [deviceId] が null の場合は [IllegalArgumentException] を発生させる。
 */
@Suppress("DeferredResultUnused")
internal suspend fun NautilusNotification.registerDeviceIdJob(deviceId: String?) {
    Plank.v()

    // The key and key type both come from RegistrationTarget.PId, which wraps the same pId that is
    // also sent in its own field.
    val target = RegistrationTarget.PId(pId)
    val response = apiClient.registerPushTargetKey(
        RegisterPushTargetKeyRequest(
            appVersion = nautilusAppInfo.appVersion,
            appLocale = nautilusAppInfo.appLocale,
            osVersion = nautilusAppInfo.osVersion,
            appId = shopAccountAppId,
            cId = cId,
            pId = pId,
            baasStage = nautilusConfig.environment.baasStage,
            pushTarget = target.key,
            pushTargetType = target.keyType,
            deviceId = requireNotNull(deviceId),
        )
    )
    // This runs only after registerPushTargetKey returns.
    Plank.v("succeeded:$response")
}
