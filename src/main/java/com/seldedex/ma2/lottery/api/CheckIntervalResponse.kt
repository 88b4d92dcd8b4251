package com.seldedex.ma2.lottery.api

import com.squareup.moshi.Json

/**
 * check_result is false when the member already drew within the interval; rank and prize_data
 * then tell that earlier result.
 */
internal data class CheckIntervalResponse(
    @Json(name = "check_result") val checkResult: Boolean,
    @Json(name = "rank") val rank: Int?,
    @Json(name = "prize_data") val prizeData: LotteryPrizeData?
)
