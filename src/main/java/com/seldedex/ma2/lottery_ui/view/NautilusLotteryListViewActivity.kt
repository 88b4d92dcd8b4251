/*
 * Hosts the lottery list screen. onCreate inflates the layout and puts the list fragment into
 * R.id.container through the interface's default method. Detail-screen intents come from
 * NautilusLotteryDetailViewActivity.createIntent, and the companion builds the intent that
 * launches this activity.
 */
package com.seldedex.ma2.lottery_ui.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.seldedex.ma2.lottery_ui.R

class NautilusLotteryListViewActivity : AppCompatActivity(),
        NautilusLotteryListViewActivityInterface,
        NautilusLotteryDetailActivityIntentCreator {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lottery_list)
        // This runs on every onCreate, including recreation, so a fresh list fragment replaces any
        // restored one.
        transactNautilusLotteryListViewFragment(R.id.container)
    }

    override fun onSupportNavigateUp(): Boolean {
        // The up arrow closes this activity rather than navigating to a parent.
        finish()
        return super.onSupportNavigateUp()
    }

    override fun createLotteryDetailActivityIntent(context: Context, lotteryId: Int): Intent =
            NautilusLotteryDetailViewActivity.createIntent(context, lotteryId)

    companion object : NautilusLotteryListViewActivityInterface.Builder {
        @JvmStatic
        override fun createIntent(context: Context): Intent =
            Intent(context, NautilusLotteryListViewActivity::class.java)
    }
}
