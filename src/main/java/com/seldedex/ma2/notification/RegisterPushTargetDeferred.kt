/*
 * Builds the same request as registerDeviceIdJob. The target comes from the caller, and the device
 * ID comes from the stored value. Because this is not an extension function, every field is read
 * through NautilusNotification directly.
 */
package com.seldedex.ma2.notification

import com.seldedex.ma2.core.RegistrationTarget
import com.seldedex.ma2.notification.api.RegisterPushTargetKeyRequest

/**
 * 端末IDと任意の登録キーを紐づけ登録する。
 *
 * サービスAPIの呼び出し完了まで待機する。
 * 保存済みの端末IDが無い場合は [IllegalArgumentException] を発生させる。
 */
@Suppress("DeferredResultUnused")
internal suspend fun registerPushTargetDeferred(registrationTarget: RegistrationTarget) {
    // The response is discarded and nothing is logged.
    NautilusNotification.apiClient.registerPushTargetKey(
        RegisterPushTargetKeyRequest(
            appVersion = NautilusNotification.nautilusAppInfo.appVersion,
            appLocale = NautilusNotification.nautilusAppInfo.appLocale,
            osVersion = NautilusNotification.nautilusAppInfo.osVersion,
            appId = NautilusNotification.shopAccountAppId,
            cId = NautilusNotification.cId,
            pId = NautilusNotification.pId,
            baasStage = NautilusNotification.nautilusConfig.environment.baasStage,
            pushTarget = registrationTarget.key,
            pushTargetType = registrationTarget.keyType,
            deviceId = requireNotNull(NautilusNotification.loadPushDeviceId()),
        )
    )
}
