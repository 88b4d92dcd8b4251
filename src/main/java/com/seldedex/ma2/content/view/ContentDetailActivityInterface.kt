/*
 * Gives detail-screen activities a default way to place a ContentDetailFragment into a container.
 * The Builder adds a helper that writes the content id into an Intent and a factory contract for
 * the launch Intent.
 */
package com.seldedex.ma2.content.view

import android.content.Context
import android.content.Intent
import androidx.annotation.IdRes
import androidx.appcompat.app.AppCompatActivity

interface ContentDetailActivityInterface {

    fun transactContentDetailFragment(@IdRes containerViewId: Int) {
        // Only activities can host the detail fragment
        if (this !is AppCompatActivity) return
        supportFragmentManager.beginTransaction().apply {
            replace(containerViewId, ContentDetailFragment.newInstance())
        }.commit()
    }

    interface Builder {
        fun Intent.putContentId(contentId: Int) {
            // Code that reads this extra back has to use the same "contentId" key string.
            putExtra("contentId", contentId)
        }

        fun createIntent(context: Context, contentId: Int): Intent
    }
}
