/*
 * A coroutine exception handler that passes each uncaught exception to NautilusContent's
 * parseError. It forwards the result to the listener supplied at construction.
 */
package com.seldedex.ma2.content

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

/**
 * コルーチン内の例外を解析し、リスナーへ通知する
 */
internal class ParseErrorHandler(
    key: CoroutineExceptionHandler.Key,
    private val responseListener: NautilusContent.BaseContentResponseListener<*>
) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        with(NautilusContent) {
            // Runs in the NautilusContent scope. The first lambda routes to onApiProcessFailure
            // and the second to onFailure; parseError decides which one runs.
            exception.parseError(
                { responseListener.onApiProcessFailure(it) },
                { responseListener.onFailure(it) }
            )
        }
    }
}
