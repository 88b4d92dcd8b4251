/*
 * Default helper for an AppCompatActivity to replace a container's content with a new
 * NautilusShopSearchWordFragment, plus a Builder contract for the host's launch Intent.
 */
package com.seldedex.ma2.shop.view

import android.content.Context
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity

interface NautilusShopSearchWordActivityInterface {
    interface Builder {
        fun createIntent(context: Context): Intent
    }

    fun transactShopSearchWordFragment(containerId: Int) {
        // Other implementers get nothing.
        if (this !is AppCompatActivity) return
        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(
            containerId,
            NautilusShopSearchWordFragment.newInstance()
        )
        transaction.commit()
    }
}
