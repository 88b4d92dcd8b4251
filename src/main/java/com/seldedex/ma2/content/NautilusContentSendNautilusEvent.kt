package com.seldedex.ma2.content

/**
 * イベント送信開始時の処理（処理は行わない）
 */
@Suppress("UNUSED_PARAMETER")
internal suspend fun sendNautilusEventStart(eventType: String) {
}
