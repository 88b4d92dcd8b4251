/*
 * Handles Firebase callbacks. A refreshed token queues background re-registration instead of
 * registering inline, and only messages recognised as Nautilus pushes are handled.
 */
package com.seldedex.ma2.notification

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class NautilusFirebaseMessagingService : FirebaseMessagingService() {

  override fun onNewToken(token: String) {
    // The token argument is not forwarded; only the worker is queued.
    NautilusMessagingWorkerManager.enqueueRegistrationWorker(this)
  }

  override fun onMessageReceived(message: RemoteMessage) {
    if (!NautilusNotificationHandler.isNautilusPushNotification(message)) {
      return
    }
    // The application context is passed so the handler does not hold on to the service.
    NautilusNotificationHandler.handleNautilusMessage(applicationContext, message)
  }
}
