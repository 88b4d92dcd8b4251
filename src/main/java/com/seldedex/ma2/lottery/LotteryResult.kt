package com.seldedex.ma2.lottery

/**
 * 抽選の結果: a rank of 0 or null is a miss.
 */
data class LotteryResult(
    val rank: Int?,
    val prize: LotteryPrize?
)
