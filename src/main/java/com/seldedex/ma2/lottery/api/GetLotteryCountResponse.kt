/*
 * Answer of get_lottery_count: the number of lotteries that match.
 */
package com.seldedex.ma2.lottery.api

import com.squareup.moshi.Json

internal data class GetLotteryCountResponse(
    @Json(name = "count") val count: Int
)
