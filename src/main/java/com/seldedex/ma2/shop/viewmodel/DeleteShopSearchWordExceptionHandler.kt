/*
 * Logs any uncaught exception from coroutines whose context holds this element. The key argument
 * can only be CoroutineExceptionHandler.Key, which registers it where coroutines look up their
 * exception handler.
 */
package com.seldedex.ma2.shop.viewmodel

import com.seldedex.ma2.tools.logging.Plank
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

/**
 * 検索履歴削除時の例外処理
 *
 */
class DeleteShopSearchWordExceptionHandler(key: CoroutineExceptionHandler.Key) :
    AbstractCoroutineContextElement(key),
    CoroutineExceptionHandler {

    /**
     * 例外をログ出力する
     */
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        // The exception is only logged here and is not rethrown.
        Plank.e(exception)
    }
}
