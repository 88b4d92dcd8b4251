package com.seldedex.ma2.notification

import com.seldedex.ma2.tools.logging.Plank
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

/**
 * Turns coroutine failures into onApiProcessFailure or onFailure calls on the listener given here,
 * so callers get an error callback instead of a crash.
 */
class NotificationExceptionHandler(key : CoroutineExceptionHandler.Key, private val responseListener: NautilusNotification.BaseNotificationResponseListener<*>) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {

    override fun handleException(context: CoroutineContext, exception: Throwable) {
        Plank.e(exception)
        // The push service's error body becomes an API failure; any other failure is passed on.
        with(NautilusNotification) {
            exception.parseError(
                { responseListener.onApiProcessFailure(it) },
                { responseListener.onFailure(it) }
            )
        }
    }
}
