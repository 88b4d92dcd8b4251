/*
 * This coroutine exception handler only writes the failure message to Plank at error level, so the
 * stack trace is dropped. The class forwards every CoroutineExceptionHandler member to an
 * anonymous AbstractCoroutineContextElement keyed by CoroutineExceptionHandler, which lets an
 * instance sit in a coroutine context.
 */
package com.seldedex.ma2.server_time

import com.seldedex.ma2.tools.logging.Plank
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

/**
 * waitForNetworkAvailableJob のキャンセル時に
 * 発生した例外を記録するためのハンドラ。
 */
internal class CancelWaitForNetworkJobAltExceptionHandler: CoroutineExceptionHandler by object :
    AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        Plank.e("waitForNetworkAvailableJob cancel failed:${exception.message}")
    }
} {}
