/*
 * Gives an implementing activity a default way to place a fresh NautilusShopSearchViewFragment
 * into a given container, a Builder contract for its launch Intent, and three inherited
 * intent-creator contracts.
 */
package com.seldedex.ma2.shop.view

import android.content.Context
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity

interface NautilusShopSearchViewActivityInterface :
    NautilusShopDetailActivityIntentCreator,
    NautilusShopSearchTagActivityIntentCreator,
    NautilusShopSearchWordActivityIntentCreator {
    interface Builder {
        fun createIntent(context: Context): Intent
    }

    fun transactShopSearchViewFragment(containerId: Int) {
        // Implementers that are not an AppCompatActivity get nothing.
        if (this !is AppCompatActivity) return
        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(
            containerId,
            NautilusShopSearchViewFragment.newInstance()
        )
        transaction.commit()
    }
}
