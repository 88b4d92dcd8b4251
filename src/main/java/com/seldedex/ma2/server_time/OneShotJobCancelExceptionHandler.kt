/*
 * Coroutine exception handler used when cancelling the one-shot update job; a failure there is
 * only logged as a warning with its message.
 */
package com.seldedex.ma2.server_time

import com.seldedex.ma2.tools.logging.Plank
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

internal class OneShotJobCancelExceptionHandler(
    key: CoroutineExceptionHandler.Key
) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        Plank.w("updateServerTimeOneShotJob cancel failed:${exception.message}")
    }
}
