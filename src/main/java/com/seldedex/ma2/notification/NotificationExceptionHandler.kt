package com.seldedex.ma2.notification

import com.seldedex.ma2.tools.logging.Plank
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

/**
 * Turns coroutine failures into onError calls on the listener given here, so callers get an error
 * callback instead of a crash.
 */
class NotificationExceptionHandler(key : CoroutineExceptionHandler.Key, private val responseListener: NautilusNotification.BaseNotificationResponseListener) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {

    override fun handleException(context: CoroutineContext, exception: Throwable) {
        Plank.e(exception)
        // A response code is mapped with findBy first; a message id is passed on unchanged.
        NautilusNotification.parseError(exception, { responseCode, errorInfo ->
            responseListener.onError(
                NotificationResponseCode.findBy(responseCode),
                errorInfo
            )
        }, { messageId, errorInfo -> responseListener.onError(messageId, errorInfo) })
    }
}
