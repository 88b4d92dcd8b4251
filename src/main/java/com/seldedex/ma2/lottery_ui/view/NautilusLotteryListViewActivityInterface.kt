/*
 * Gives activities a default way to place the lottery list fragment in a container, plus a Builder
 * for the companions that create launch intents.
 */
package com.seldedex.ma2.lottery_ui.view

import android.content.Context
import android.content.Intent
import androidx.annotation.IdRes
import androidx.appcompat.app.AppCompatActivity

interface NautilusLotteryListViewActivityInterface : NautilusLotteryDetailActivityIntentCreator {
    fun transactNautilusLotteryListViewFragment(@IdRes containerViewId: Int) {
        // An implementer that is not an AppCompatActivity has no supportFragmentManager here, so
        // the call silently does nothing.
        if (this !is AppCompatActivity) return
        supportFragmentManager.beginTransaction().apply {
            replace(containerViewId, NautilusLotteryListViewFragment.newInstance())
            commit()
        }
    }
    interface Builder {
        fun createIntent(context: Context): Intent
    }
}
