package com.seldedex.ma2.lottery_ui.view

import android.content.Context
import android.content.Intent

/**
 * Builds the intent that opens a lottery's detail screen; the list asks its activity (or parent
 * fragment) for it.
 */
interface NautilusLotteryDetailActivityIntentCreator {
    fun createLotteryDetailActivityIntent(context: Context, lotteryId: Int): Intent
}
