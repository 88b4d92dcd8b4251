/*
 * Runs one time check. It stops any network wait, takes one response from the flow, and stores the
 * server time string with the local receipt time under fixed keys. It then marks the status VALID
 * and gives the listener the server time plus the time elapsed since receipt. A missing response
 * or date is reported through onApiProcessFailure instead.
 */
package com.seldedex.ma2.server_time

import com.seldedex.ma2.core.datetime.DatetimeProvider
import com.seldedex.ma2.core.datetime.NautilusZonedDateTime
import com.seldedex.ma2.server_time.api.TimeCheckResponse
import com.seldedex.ma2.tools.logging.Plank
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.singleOrNull

internal suspend fun updateServerTimeOneShotBody(
    timeCheckFlow: Flow<TimeCheckResponse>,
    timeListener: NautilusServerTime.ServerTimeUpdateListener?
) {
    // ネットワーク待ち合わせ Job が残っていればキャンセルする
    cancelWaitForNetworkJob()

    // singleOrNull returns null if the flow emits nothing or more than one value. An exception
    // thrown during collection is not caught here.
    val result = timeCheckFlow.singleOrNull()
    val timeAsString = result?.date

    if (timeAsString == null) {
        Plank.e("result is null")
        timeListener?.onApiProcessFailure(ServerTimeApiError("result is null"))
        return
    }

    val responseTimeMilli = DatetimeProvider.nowEpochMilli()
    val cryptographyUtil = NautilusServerTime.cryptographyUtil
    cryptographyUtil.putRawString("__NAUTILUS_SERVER_TIME_JST", timeAsString)
    cryptographyUtil.putRawLong("__NAUTILUS_SERVER_TIME_RESPONSE_TIME", responseTimeMilli)

    // The status is set only after both stored values are written.
    NautilusServerTime.status = NautilusServerTimeStatus.VALID

    Plank.d(" serverTime:$timeAsString")
    Plank.d(" responseTimeMilli:$responseTimeMilli")

    // listener呼び出し
    if (null != timeListener) {
        // サーバー時刻にレスポンス受信からの経過時間を加えた時刻を提供
        val currentTimeMilli = DatetimeProvider.nowEpochMilli()
        // Example: the response is received at 1000 ms and this line reads 1250 ms, so 250 ms is
        // added to the parsed server time.
        val timeMilliByPs =
            DatetimeProvider.getEpochMilliFromLocalDateTime(timeAsString, "uuuuMMddHHmmss") + (currentTimeMilli - responseTimeMilli)
        val zonedDatetimeStr =
            DatetimeProvider.getDateTimeString(timeMilliByPs, "uuuu-MM-dd'T'HH:mm:ssXXX")
        timeListener.onSuccess(NautilusZonedDateTime(zonedDatetimeStr!!))

    }
    Plank.exit()
}
