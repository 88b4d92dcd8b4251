/*
 * Logs a failed one-shot update together with its exception, then passes the exception to
 * parseError with the listener's onApiProcessFailure and onFailure callbacks.
 */
package com.seldedex.ma2.server_time

import com.seldedex.ma2.tools.logging.Plank
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

internal class ServerTimeExceptionHandler(
    key: CoroutineExceptionHandler.Key,
    private val responseListener: NautilusServerTime.ServerTimeUpdateListener
) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        Plank.w("updateServerTimeOneShot failed", exception)
        // with brings NautilusServerTime's member extension parseError into scope.
        with(NautilusServerTime) {
            exception.parseError(responseListener::onApiProcessFailure, responseListener::onFailure)
        }
    }
}
