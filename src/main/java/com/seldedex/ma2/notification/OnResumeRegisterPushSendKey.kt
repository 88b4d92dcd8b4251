/*
 * Registers the given push send key through NautilusNotification, from a coroutine.
 */
package com.seldedex.ma2.notification

private suspend fun onResumeRegisterPushSendKey(pushSendKey: String) {
    NautilusNotification.registerPushSendKey(pushSendKey)
}
