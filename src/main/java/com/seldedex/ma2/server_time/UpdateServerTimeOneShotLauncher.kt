/*
 * Starts one update in the receiver scope and returns its Job. If a listener is given, it decides
 * the attached exception handler and also receives the results.
 */
package com.seldedex.ma2.server_time

import com.seldedex.ma2.server_time.api.TimeCheckResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

/**
 * [launchUpdateServerTimeOneShot] は単発の時刻確認を [CoroutineScope] で開始する。
 */
internal fun CoroutineScope.launchUpdateServerTimeOneShot(
    listener: NautilusServerTime.ServerTimeUpdateListener?,
    timeCheckFlow: Flow<TimeCheckResponse>
): Job {

    // listener が提供された場合は利用側へエラー通知するための handler を優先する
    val exceptionHandler = listener?.let {
        // Without a listener, failures are only logged by DefaultServerTimeExceptionHandler.
        NautilusServerTime.createCoroutineExceptionHandler(it)
    } ?: DefaultServerTimeExceptionHandler()

    // CoroutineScope受け取って単発処理開始
    return this.launch(exceptionHandler) {
        updateServerTimeOneShotBody(
            timeCheckFlow = timeCheckFlow,
            timeListener = listener
        )
    }
}
