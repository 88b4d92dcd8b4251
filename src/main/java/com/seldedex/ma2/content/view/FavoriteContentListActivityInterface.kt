/*
 * Lets an activity that shows the favourite content list place that list's fragment in one of its
 * containers, and names a Builder that makes the intent opening such an activity.
 */
package com.seldedex.ma2.content.view

import android.content.Context
import android.content.Intent
import androidx.annotation.IdRes
import androidx.appcompat.app.AppCompatActivity

interface FavoriteContentListActivityInterface : ContentListActivityInterface {

    fun transactFavoriteContentListFragment(@IdRes containerViewId: Int) {
        // Only activities can host the favourite list fragment
        if (this !is AppCompatActivity) return
        supportFragmentManager.beginTransaction().apply {
            replace(containerViewId, FavoriteContentListFragment.newInstance())
        }.commit()
    }

    interface Builder {
        fun createIntent(context: Context): Intent
    }
}
