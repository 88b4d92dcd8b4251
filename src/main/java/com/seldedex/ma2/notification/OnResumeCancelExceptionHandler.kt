/*
 * A coroutine exception handler for failures while cancelling registerPushSendKeyJob. It only logs
 * the exception message at debug level and takes no other action.
 */
package com.seldedex.ma2.notification

import com.seldedex.ma2.tools.logging.Plank
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

class OnResumeCancelExceptionHandler(key : CoroutineExceptionHandler.Key) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {

    override fun handleException(context: CoroutineContext, exception: Throwable) {
        Plank.d("registerPushSendKeyJob cancel failed:${exception.message}")
    }
}
