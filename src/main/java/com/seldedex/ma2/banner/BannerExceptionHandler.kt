/*
 * Sends uncaught failures from banner coroutines to the banner response listener; because it
 * registers under the CoroutineExceptionHandler key, any coroutine context holding it delivers
 * errors here.
 */
package com.seldedex.ma2.banner

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

/**
 * NautilusBannerのコルーチンの例外ハンドラ実装クラス
 *
 * @property responseListener 独自リスナー
 */
internal class BannerExceptionHandler(
    private val responseListener: NautilusBanner.BaseBannerResponseListener<*>
) : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {

    override fun handleException(context: CoroutineContext, exception: Throwable) {
        with(NautilusBanner) {
            // Both callbacks wrap the same listener, and parseError runs in NautilusBanner's
            // scope.
            exception.parseError(
                ParseErrorFirstCallback(responseListener),
                ParseErrorSecondCallback(responseListener)
            )
        }
    }
}
