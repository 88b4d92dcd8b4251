/*
 * Runs an endless server time refresh loop. It first waits according to the current status, then
 * repeatedly starts the one-shot update, joins it and sleeps for the interval. With a valid status
 * and a stored last response time, only the rest of the interval is waited, so a restarted loop
 * does not refresh too early. Passing withDelay as false skips every wait before the loop.
 */
package com.seldedex.ma2.server_time

import com.seldedex.ma2.core.datetime.DatetimeProvider
import com.seldedex.ma2.tools.logging.LogLevel
import com.seldedex.ma2.tools.logging.Plank
import kotlinx.coroutines.delay
import kotlinx.coroutines.yield

suspend fun runContinuousUpdateServerTime(
    withDelay: Boolean,
    retryIntervalMillis: Long,
    intervalMillis: Long
) {
    when (NautilusServerTime.status) {
        NautilusServerTimeStatus.VALID -> {
            val lastResponseTime = NautilusServerTime.cryptographyUtil.getRawLong(
                "__NAUTILUS_SERVER_TIME_RESPONSE_TIME",
                0L
            )

            // A stored value of 0 means no response time was recorded, so the retry interval is
            // used instead.
            if (lastResponseTime == 0L) {
                if (withDelay) {
                    delay(retryIntervalMillis)
                }
            } else {
                val currentTime = DatetimeProvider.nowEpochMilli()
                // Example: with an interval of 60000 and a last response 20000 ms ago, remainMilli
                // is 40000. A response time in the future gives more than the interval, which the
                // minOf below caps.
                val remainMilli = intervalMillis - (currentTime - lastResponseTime)
                Plank.d("remainMilli:$remainMilli")
                if (NautilusServerTime.nautilusLogLevel == LogLevel.All) {
                    val currentDateTimeStr = DatetimeProvider.getDateTimeString(currentTime, "uuuu-MM-dd'T'HH:mm:ssXXX")
                    val lastDateTimeStr = DatetimeProvider.getDateTimeString(lastResponseTime, "uuuu-MM-dd'T'HH:mm:ssXXX")
                    Plank.d("run delay check -> currentTime:$currentDateTimeStr lastResponseTime:${lastDateTimeStr}")
                }
                if (remainMilli > 0 && withDelay) {
                    delay(minOf(remainMilli, intervalMillis))
                }
            }
        }
        NautilusServerTimeStatus.INVALID -> {
            if (withDelay) {
                delay(retryIntervalMillis)
            }
        }
        NautilusServerTimeStatus.NEED_UPDATE -> {
        }
        // A missing status becomes INVALID, but the first update still starts without any delay.
        null -> {
            NautilusServerTime.status = NautilusServerTimeStatus.INVALID
        }
    }
    yield()

    // Runs until the calling coroutine is cancelled; each update is joined before the interval
    // delay, so updates started here do not overlap.
    while (true) {
        // 処理本体のjob
        val job = NautilusServerTime.updateServerTimeOneShot()
        job.join() // jobの完了待ち
        delay(intervalMillis)
        yield() // ループでの処理なのでシーケンスポイントに到達したことを明示的に通知する
    }
}
