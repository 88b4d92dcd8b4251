package com.seldedex.ma2.view.ktx

import androidx.appcompat.app.AppCompatActivity

object ActivityUtils {
    /**
     * True when going back leaves [activity]'s current screen without closing the task: the
     * activity is not the task root, or its fragment back stack has entries.
     */
    fun canGoBack(activity: AppCompatActivity): Boolean =
        !activity.isTaskRoot || activity.supportFragmentManager.backStackEntryCount > 0
}
