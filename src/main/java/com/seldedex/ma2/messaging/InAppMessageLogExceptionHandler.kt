/*
 * Coroutine exception handler that only logs failures: API status-code errors are logged with
 * their error response message and date, any other throwable with its string form, and nothing is
 * rethrown.
 */
package com.seldedex.ma2.messaging

import com.seldedex.ma2.tools.logging.Plank
import com.seldedex.ma2.util.network.MaBaasApiInvalidStatusCodeException
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

class InAppMessageLogExceptionHandler(key: CoroutineExceptionHandler.Key) :
    AbstractCoroutineContextElement(key), CoroutineExceptionHandler {

    override fun handleException(context: CoroutineContext, exception: Throwable) {
        if (exception is MaBaasApiInvalidStatusCodeException) {
            // Both error-response fields use safe calls, so a missing error response logs null
            // instead of throwing.
            Plank.e("failed ${exception::class.java.simpleName}: errorResponse =${exception.errorResponse?.errorMessage} ${exception.errorResponse?.date}")
        } else {
            Plank.e("failed(other):$exception")
        }
    }
}
