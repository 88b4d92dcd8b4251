package com.seldedex.ma2.lottery

/**
 * くじの景品
 */
sealed class LotteryPrize {
    abstract val prizeId: Int?

    /**
     * 景品クーポン: [exchangeId] is the id with which the prize coupon is used.
     */
    data class LotteryPrizeCoupon(
        override val prizeId: Int?,
        val exchangeId: Int?
    ) : LotteryPrize()

    /**
     * ポイント付与: [addPoint] is the number of points given.
     */
    data class LotteryPrizePoint(
        override val prizeId: Int?,
        val addPoint: Int?
    ) : LotteryPrize()
}
