package com.seldedex.ma2.lottery

/**
 * 抽選間隔チェックの結果
 *
 * @property checkResult true when the lottery may be drawn now; false when it was already drawn
 * within its interval, and then [rank] and [prize] tell that earlier result.
 */
data class LotteryIntervalCheckResult(
    val checkResult: Boolean,
    val rank: Int?,
    val prize: LotteryPrize?
)
