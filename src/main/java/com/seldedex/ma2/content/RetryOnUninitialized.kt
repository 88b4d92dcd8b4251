/*
 * Retry predicate that returns true after waiting NautilusContent.waitingForRetry when the failure
 * is UninitializedPropertyAccessException, and false otherwise.
 */
package com.seldedex.ma2.content

import kotlinx.coroutines.delay

/**
 * 未初期化による失敗の場合は待機してからリトライする
 */
internal suspend fun retryOnUninitialized(cause: Throwable): Boolean {
    return if (cause is UninitializedPropertyAccessException) {
        delay(NautilusContent.waitingForRetry)
        true
    } else {
        false
    }
}
