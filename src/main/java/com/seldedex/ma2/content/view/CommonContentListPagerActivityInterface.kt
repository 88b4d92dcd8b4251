/*
 * Lets an implementing activity place a new CommonContentListPagerFragment into a container it
 * names, and declares a Builder that produces an Intent from a Context.
 */
package com.seldedex.ma2.content.view

import android.content.Context
import android.content.Intent
import androidx.annotation.IdRes
import androidx.appcompat.app.AppCompatActivity

interface CommonContentListPagerActivityInterface : ContentListActivityInterface{

    fun transactContentPagerFragment(@IdRes containerViewId: Int) {
        // Only activities can host the pager fragment
        if (this !is AppCompatActivity) return
        supportFragmentManager.beginTransaction().apply {
            // replace first removes any fragment already in that container, so repeated calls
            // leave a single pager fragment there.
            replace(containerViewId, CommonContentListPagerFragment.newInstance())
        }.commit()
    }

    interface Builder {
        fun createIntent(context: Context): Intent
    }
}
