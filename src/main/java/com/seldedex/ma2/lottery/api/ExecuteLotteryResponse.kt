package com.seldedex.ma2.lottery.api

import com.squareup.moshi.Json

/**
 * A rank of 0 (or none) is a miss, and then there is no prize.
 */
internal data class ExecuteLotteryResponse(
    @Json(name = "rank") val rank: Int?,
    @Json(name = "prize_data") val prizeData: LotteryPrizeData?
)
