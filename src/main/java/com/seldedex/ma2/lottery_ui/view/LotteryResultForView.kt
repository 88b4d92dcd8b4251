package com.seldedex.ma2.lottery_ui.view

import com.seldedex.ma2.lottery.LotteryPrize

/**
 * 抽選結果（画面表示用）
 */
data class LotteryResultForView(
    val rank: Int?,
    val prize: LotteryPrize?
)
