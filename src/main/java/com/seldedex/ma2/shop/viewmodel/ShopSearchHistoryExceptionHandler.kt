/*
 * Handles uncaught coroutine exceptions by logging them. Because the key is always
 * CoroutineExceptionHandler.Key, coroutines find this element as their exception handler.
 */
package com.seldedex.ma2.shop.viewmodel

import com.seldedex.ma2.tools.logging.Plank
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

/**
 * 検索履歴の例外処理
 *
 */
class ShopSearchHistoryExceptionHandler(key: CoroutineExceptionHandler.Key) :
    AbstractCoroutineContextElement(key), CoroutineExceptionHandler {

    /**
     * 例外をログ出力する
     *
     */
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        // Only logging happens; no state or observer is updated.
        Plank.e(exception)
    }

}
