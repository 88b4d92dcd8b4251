/*
 * Coroutine exception handler for the one-shot update run during initialization; it only logs a
 * warning with the exception message. Its key is supplied by whoever constructs it.
 */
package com.seldedex.ma2.server_time

import com.seldedex.ma2.tools.logging.Plank
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

internal class ExecInitializeExceptionHandler(key: CoroutineExceptionHandler.Key): AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        Plank.w("updateServerTimeOneShot(execInitialize) failed:${exception.message}")
    }
}
