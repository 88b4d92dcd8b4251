package com.seldedex.ma2.lottery.api

import com.squareup.moshi.Json

/**
 * The prize of a drawn rank: a prize coupon ([exchangeId]) or points ([addPoint]).
 */
internal data class LotteryPrizeData(
    @Json(name = "prize_id") val prizeId: Int?,
    @Json(name = "prize_type") val prizeType: Int,
    @Json(name = "exchange_id") val exchangeId: Int?,
    @Json(name = "add_point") val addPoint: Int?
) {
    companion object {
        const val PRIZE_TYPE_COUPON = 1
        const val PRIZE_TYPE_POINT = 2
    }
}
