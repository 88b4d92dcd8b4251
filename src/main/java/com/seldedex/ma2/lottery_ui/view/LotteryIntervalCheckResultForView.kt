package com.seldedex.ma2.lottery_ui.view

import com.seldedex.ma2.lottery.LotteryPrize

/**
 * 抽選間隔チェックの結果（画面表示用）: a false [checkResult] carries the earlier result.
 */
data class LotteryIntervalCheckResultForView(
    val checkResult: Boolean,
    val rank: Int?,
    val prize: LotteryPrize?
)
