/*
 * Defines how the notification list screen is launched and gives activities a default way to place
 * the list fragment.
 */
package com.seldedex.ma2.notification_ui.view

import android.content.Context
import android.content.Intent

import androidx.annotation.IdRes
import androidx.appcompat.app.AppCompatActivity

interface NautilusNotificationListViewActivityInterface {
    interface Builder {
        fun createIntent(context: Context) : Intent
    }
    fun transactNotificationListViewFragment(@IdRes containerId: Int) {
        // Implementers that are not AppCompatActivity do nothing. The cast also lets
        // supportFragmentManager resolve.
        this as? AppCompatActivity ?: return
        supportFragmentManager.beginTransaction().apply {
            replace(containerId, NautilusNotificationListViewFragment.newInstance())
        }.commit()
    }
}
