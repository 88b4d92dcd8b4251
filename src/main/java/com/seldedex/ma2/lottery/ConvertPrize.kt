package com.seldedex.ma2.lottery

import com.seldedex.ma2.lottery.api.LotteryPrizeData

/**
 * Maps the API's prize data to a [LotteryPrize]; null for a prize type the app does not know.
 */
internal fun convert(prizeData: LotteryPrizeData): LotteryPrize? = when (prizeData.prizeType) {
    LotteryPrizeData.PRIZE_TYPE_COUPON -> LotteryPrize.LotteryPrizeCoupon(
        prizeId = prizeData.prizeId,
        exchangeId = prizeData.exchangeId
    )
    LotteryPrizeData.PRIZE_TYPE_POINT -> LotteryPrize.LotteryPrizePoint(
        prizeId = prizeData.prizeId,
        addPoint = prizeData.addPoint
    )
    else -> null
}
