/*
 * Registers this device for push delivery by cId and registers the raw device token. Both report
 * to one listener through the same result types as the FCM variant. There is no registered flag,
 * so every call starts a new registration. Device registration runs on IO in a shared scope, while
 * each token registration launches in a fresh scope.
 */
package com.seldedex.ma2.notification

import android.location.Location

import com.seldedex.ma2.core.RegistrationTarget
import com.seldedex.ma2.tools.logging.Plank

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

object Ma1PushTokenUtil {

  /**
   * Results are dropped while no listener is set, and a later setListener replaces the current
   * one.
   */
  private var listener: Ma1PushTokenUtilListener? = null

  private val registerDeviceForPushServiceScope = CoroutineScope(Job() + Dispatchers.IO)

  @JvmStatic
  fun setListener(listener: Ma1PushTokenUtilListener) {
    this.listener = listener
  }

  @JvmStatic
  fun registerDeviceForPushService(cId: String) {
    // Failures are logged and passed to the listener as a failed result instead of escaping the
    // coroutine.
    val handler = CoroutineExceptionHandler { _, e ->
      Plank.e("failed:$e")
      listener?.onRegisterDeviceForPushServiceFinished(RegisterDeviceForPushServiceResult(e))
    }

    registerDeviceForPushServiceScope.launch(handler) {
      NautilusNotification.registerDeviceForPushService(RegistrationTarget.CId(cId))
      listener?.onRegisterDeviceForPushServiceFinished(RegisterDeviceForPushServiceResult())
    }
  }

  @JvmStatic
  fun registerDeviceToken(token: String) {
    val handler = CoroutineExceptionHandler { _, e ->
      Plank.e("failed:$e")
      listener?.onRegisterDeviceTokenFinished(RegisterDeviceTokenResult(false, e))
    }

    // The fresh scope has no dispatcher, so the coroutine runs on Dispatchers.Default. Nothing
    // keeps the scope, so nothing here can cancel it.
    CoroutineScope(Job()).launch(handler) {
      // This calls registerDeviceToken, whereas FcmPushTokenUtil sends the token through
      // registerPushSendKey.
      NautilusNotification.registerDeviceToken(token)
      listener?.onRegisterDeviceTokenFinished(RegisterDeviceTokenResult(true))
    }
  }

  @JvmStatic
  fun registerOpenPushMessage(pushId: Int, pushIdType: Int, openType: Int, latitude: String?, longitude: String?) {
    NautilusNotification.registerOpenPushMessage(pushId, pushIdType, openType, latitude, longitude)
  }

  @JvmStatic
  fun registerOpenPushMessage(pushId: Int, pushIdType: Int, openType: Int, location: Location?) {
    NautilusNotification.registerOpenPushMessage(pushId, pushIdType, openType, location)
  }

  interface Ma1PushTokenUtilListener {
    fun onRegisterDeviceForPushServiceFinished(result: RegisterDeviceForPushServiceResult)
    fun onRegisterDeviceTokenFinished(result: RegisterDeviceTokenResult)
  }
}
