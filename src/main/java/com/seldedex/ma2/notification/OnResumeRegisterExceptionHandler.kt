/*
 * A coroutine exception handler for a failed push send key registration. It only logs the
 * exception message at error level, with no callback or retry.
 */
package com.seldedex.ma2.notification

import com.seldedex.ma2.tools.logging.Plank
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

class OnResumeRegisterExceptionHandler(key : CoroutineExceptionHandler.Key) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {

    override fun handleException(context: CoroutineContext, exception: Throwable) {
        Plank.e("registerPushSendKey failed:${exception.message}")
    }
}
