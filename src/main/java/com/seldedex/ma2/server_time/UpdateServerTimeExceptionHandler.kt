/*
 * Each uncaught exception from a server-time update coroutine is logged by message and then handed
 * to the listener given at construction.
 */
package com.seldedex.ma2.server_time

import com.seldedex.ma2.tools.logging.Plank
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

/**
 * サーバー時刻更新処理で発生した例外を
 * [NautilusServerTime.ServerTimeUpdateListener.onFailure] へ転送し、利用側に通知する CoroutineExceptionHandler。
 */
internal class UpdateServerTimeExceptionHandler(
    private val listener: NautilusServerTime.ServerTimeUpdateListener
) : CoroutineExceptionHandler by object :
    AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        Plank.e("updateServerTime failed:${exception.message}")
        // onFailure accepts only an Exception, so an Error or other Throwable is replaced by a new
        // Exception that keeps just its message.
        listener.onFailure(exception as? Exception ?: Exception(exception.message))
    }
} {}
