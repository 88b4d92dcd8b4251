/*
 * Serves as a coroutine exception handler that sends each uncaught exception to NautilusShop's
 * parseError, along with two parse-error callbacks that share one response listener.
 */
package com.seldedex.ma2.shop

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

internal class ShopExceptionHandler(
    private val responseListener: NautilusShop.BaseShopResponseListener<*>
) : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {

    override fun handleException(context: CoroutineContext, exception: Throwable) {
        // with makes NautilusShop the implicit receiver for parseError and the callbacks built
        // here.
        with(NautilusShop) {
            exception.parseError(
                OnParseErrorFirst(responseListener),
                OnParseErrorSecond(responseListener)
            )
        }
    }
}
