/*
 * This is the fallback coroutine exception handler. It passes the whole Throwable, not just its
 * message, to Plank.e, and it gets its context key from the delegated
 * AbstractCoroutineContextElement.
 */
package com.seldedex.ma2.server_time

import com.seldedex.ma2.tools.logging.Plank
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

internal class DefaultServerTimeExceptionHandler : CoroutineExceptionHandler by object :
    AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        Plank.e(exception)
    }
} {}
