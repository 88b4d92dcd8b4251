/*
 * Coroutine exception handler for the continuous server time update that logs a warning with the
 * exception message and does nothing else with the failure.
 */
package com.seldedex.ma2.server_time

import com.seldedex.ma2.tools.logging.Plank
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

internal class ContinuousUpdateExceptionHandler(key: CoroutineExceptionHandler.Key) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        Plank.w("startContinuousUpdateServerTime failed:${exception.message}")
    }
}
