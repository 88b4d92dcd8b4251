package com.seldedex.ma2.lottery_ui

import com.seldedex.ma2.lottery.Lottery
import com.seldedex.ma2.lottery.LotteryPrize

/**
 * くじ結果の「確認する」ボタンのアクションリスナ: opens the screen of the won prize (coupon or
 * points).
 */
interface NautilusLotteryPrizeActionListener {
    fun openLotteryPrize(lottery: Lottery, prize: LotteryPrize)
}
