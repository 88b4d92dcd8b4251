/*
 * Opened through createIntent with a lottery id extra, it puts the detail fragment for that id
 * into R.id.container on first creation only. Up navigation finishes the activity.
 */
package com.seldedex.ma2.lottery_ui.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.seldedex.ma2.lottery_ui.R

/**
 * Hosts the detail (scratch card) fragment of one lottery.
 */
class NautilusLotteryDetailViewActivity : AppCompatActivity() {
    companion object {
        private const val EXTRA_LOTTERY_ID = "lotteryId"

        @JvmStatic
        fun createIntent(context: Context, lotteryId: Int): Intent =
            Intent(context, NautilusLotteryDetailViewActivity::class.java).putExtra(EXTRA_LOTTERY_ID, lotteryId)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lottery_detail)
        // On recreation the fragment manager restores the fragment, with its arguments.
        if (savedInstanceState == null) {
            // For example, createIntent(context, 5) shows the fragment for lottery 5. An intent
            // without the extra passes -1 to the fragment.
            supportFragmentManager.beginTransaction()
                .replace(R.id.container, NautilusLotteryDetailViewFragment.newInstance(intent.getIntExtra(EXTRA_LOTTERY_ID, -1)))
                .commit()
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return super.onSupportNavigateUp()
    }
}
