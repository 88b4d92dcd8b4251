/*
 * Registers this device for push delivery in two calls. One registers against the stored pId and
 * the other sends the push send key. Each runs in a background coroutine on the IO dispatcher and
 * reports success or failure to the single listener, so setListener must come first or results are
 * dropped. Once the send key call succeeds, the registered flag makes both registration calls
 * return early. Push-open events go straight to NautilusNotification.
 */
package com.seldedex.ma2.notification

import android.location.Location

import com.seldedex.ma2.core.RegistrationTarget
import com.seldedex.ma2.tools.logging.Plank

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

object FcmPushTokenUtil {

  /**
   * Only one listener is kept, and a later setListener replaces it.
   */
  private var listener: FcmPushTokenUtilListener? = null
  private var registered: Boolean = false

  /**
   * SupervisorJob keeps one failed launch from cancelling the scope, so later calls can still
   * launch in it.
   */
  private val registerDeviceForPushServiceScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
  private val registerPushSendKeyScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

  @JvmStatic
  fun setListener(listener: FcmPushTokenUtilListener) {
    this.listener = listener
  }

  @JvmStatic
  fun registerDeviceForPushService() {
    if (registered) return

    val pId = NautilusNotification.pId
    // An empty or whitespace-only pId is reported at once on the caller's thread with
    // PIdNotExistsException, and nothing is launched.
    if (pId.isBlank()) {
      listener?.onRegisterDeviceForPushServiceFinished(RegisterDeviceForPushServiceResult(PIdNotExistsException()))
      return
    }

    // Exceptions thrown by the registration call arrive here on an IO thread and reach the
    // listener as a failed result.
    val handler = CoroutineExceptionHandler { _, e ->
      listener?.onRegisterDeviceForPushServiceFinished(RegisterDeviceForPushServiceResult(e))
    }

    registerDeviceForPushServiceScope.launch(handler) {
      NautilusNotification.registerDeviceForPushService(RegistrationTarget.PId(pId))
      listener?.onRegisterDeviceForPushServiceFinished(RegisterDeviceForPushServiceResult())
    }
  }

  @JvmStatic
  fun registerDeviceToken(token: String) {
    if (registered) {
      // Once set, the flag turns every later call into a log line with no listener callback.
      Plank.v("already registered")
      return
    }

    val handler = CoroutineExceptionHandler { _, e ->
      Plank.e("failed:$e")
      listener?.onRegisterDeviceTokenFinished(RegisterDeviceTokenResult(false, e))
    }

    registerPushSendKeyScope.launch(handler) {
      NautilusNotification.registerPushSendKey(token)

      // This is set only after registerPushSendKey returns without throwing, so a failed attempt
      // leaves it false and a retry goes through.
      registered = true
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

  interface FcmPushTokenUtilListener {
    fun onRegisterDeviceForPushServiceFinished(result: RegisterDeviceForPushServiceResult)
    fun onRegisterDeviceTokenFinished(result: RegisterDeviceTokenResult)
  }

  class PIdNotExistsException : Throwable()
}
